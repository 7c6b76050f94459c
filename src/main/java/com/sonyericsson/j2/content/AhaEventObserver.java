package com.sonyericsson.j2.content;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.connection.ConnectionController;

/**
 * Observes the events for the accessory: new unread events lead to notifyAccessory, which a
 * subclass fills with the notification it sends. The other changes are left to subclasses.
 */
public class AhaEventObserver implements EventObserver {

    protected final EventProvider eventProvider;
    protected final AhaSettings ahaSettings;
    protected final AhaCommandSender ahaCommandSender;

    /**
     * Creates the observer; whoever owns the event provider registers it there.
     *
     * @param connectionController Sends the commands to the accessory
     * @param ahaSettings The settings
     * @param accessoryState The accessory state
     * @param sourceProvider Provider of the sources
     * @param eventProvider Provider of the events
     */
    public AhaEventObserver(ConnectionController connectionController, AhaSettings ahaSettings,
            AccessoryState accessoryState, SourceProvider sourceProvider,
            EventProvider eventProvider) {
        this.ahaCommandSender = connectionController;
        this.ahaSettings = ahaSettings;
        this.eventProvider = eventProvider;
    }

    @Override
    public void onUnreadEventsAdded(Source source) {
        AhaLog.d("Unread events added for %s.", source.getPackageName());
        notifyAccessory();
    }

    @Override
    public void onOldEventsAddedOrDeleted(Source source) {
    }

    @Override
    public void onUnreadCountChanged(Source source) {
    }

    @Override
    public void onAllEventsDeleted(Source source) {
    }

    /**
     * Notifies the accessory of new unread events; does nothing here.
     */
    protected void notifyAccessory() {
    }
}
