package com.sonyericsson.j2.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Provides the events that extensions have published in LWM, and tells observers how the
 * events of each source change.
 */
public interface EventProvider {

    /**
     * Gets the latest added unread events.
     * @param maxCount The maximum number of events to return.
     * @param afterEventId Only events with a higher lwm id are returned.
     * @return The events, the latest added first; never null.
     */
    ArrayList<Event> getLatestAddedUnreadEvents(int maxCount, int afterEventId);

    /**
     * Gets an event by its lwm id.
     * @param lwmId The lwm id.
     * @return The event, or null if there is none.
     */
    Event getEventById(int lwmId);

    /**
     * Gets all events of the sources of a package.
     * @param packageName The package name.
     * @return The events, newest first; never null.
     */
    List<Event> getEvents(String packageName);

    /**
     * Gets the unread events of all packages but the excluded ones.
     * @param excludedPackageNames The packages whose events are left out.
     * @return The events, newest first; never null.
     */
    List<Event> getUnreadEvents(Collection<String> excludedPackageNames);

    /**
     * Marks an event as read, in LWM and in the event itself.
     * @param event The event.
     */
    void markEventAsRead(Event event);

    /**
     * Adds an observer of event changes; it is called on the main thread.
     * @param observer The observer.
     */
    void addEventObserver(EventObserver observer);

    /**
     * Removes an observer of event changes.
     * @param observer The observer.
     */
    void removeEventObserver(EventObserver observer);

    /**
     * Stops observing LWM and releases the resources of the provider.
     */
    void close();
}
