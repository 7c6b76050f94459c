package com.sonyericsson.j2.content;

/**
 * Observer of the changes to the events of a source, as told by an {@link EventProvider}.
 */
public interface EventObserver {

    /**
     * New unread events were added to the source.
     *
     * @param source The source.
     */
    void onUnreadEventsAdded(Source source);

    /**
     * Events that are not new unread ones were added to the source, or some of its events were
     * deleted while others remain.
     *
     * @param source The source.
     */
    void onOldEventsAddedOrDeleted(Source source);

    /**
     * The read status of some events of the source changed.
     *
     * @param source The source.
     */
    void onUnreadCountChanged(Source source);

    /**
     * The source has no events left.
     *
     * @param source The source.
     */
    void onAllEventsDeleted(Source source);
}
