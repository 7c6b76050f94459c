package com.sonyericsson.extras.smartwatch;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.commands.LevelInvalidate;
import com.sonyericsson.j2.commands.Notification;
import com.sonyericsson.j2.connection.ConnectionController;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AhaEventObserver;
import com.sonyericsson.j2.content.Event;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.NewEventsAea;
import com.sonyericsson.j2.content.Source;
import com.sonyericsson.j2.content.SourceProvider;

import java.util.ArrayList;

/**
 * Class to improve Newman event handling.
 */
public class NewmanAhaEventObserver extends AhaEventObserver
{

    private final AccessoryState mAccessoryState;
    private final LevelSwitcher mLevelSwitcher;
    /**
     * In-memory copy of the persisted id, seeded from settings. It only ever increases.
     */
    private int mLastNotifiedEventId;
    private final AhaSettings mAhaSettings;

    public NewmanAhaEventObserver(ConnectionController connectionController,
        AhaSettings settings, AccessoryState accessoryState, SourceProvider sourceProvider,
        EventProvider eventProvider, LevelSwitcher levelSwitcher)
    {
      super(connectionController, settings, accessoryState, sourceProvider, eventProvider);
      mAccessoryState = accessoryState;
      mLevelSwitcher = levelSwitcher;
      mLastNotifiedEventId = settings.getLastNotifiedEventId();
      mAhaSettings = settings;
    }

    /**
     * Notifies the Accessory of the latest unread event whose source
     * has notifications enabled, and invalidates the level if the user
     * is at the event level matching one of the unread events.
     */
    @Override
    protected void notifyAccessory()
    {
        // At most 100 unread events, all newer than the last id whose notification was sent.
        ArrayList<Event> unreadEvents =
            eventProvider.getLatestAddedUnreadEvents(100,
                getLastSyncedNotifiedEventId());
        for (final Event unreadEvent : unreadEvents)
        {
           Source source = unreadEvent.getSource();
           if(source != null
              && ahaSettings.isNotificationEnabled(source.getPackageName()))
           {
              final int lastSentEventId = unreadEvent.getLwmId();
              // The id is recorded in onSent, so a notification that never goes out is offered
              // again on the next call.
              Notification cmd = new Notification(true)
              {
                 @Override
                 protected void onSent()
                 {
                    updateLastNotifiedEventId(lastSentEventId);
                 }
              };
              ahaCommandSender.sendCommand(cmd);
              // At most one Notification per call, for the first event whose source has
              // notifications enabled.
              break;
           }
        }

        //Also check if this is
        // source from the same widget as the user is currently in,
        // and if so,
        // do a LevelInvalidate so that the user can see
        // that new events
        // are available
        for (final Event unreadEvent : unreadEvents)
        {
           AhaLog.d("checking if matching level, UnreadEvent:%s", unreadEvent.getLwmId());
           Source source = unreadEvent.getSource();
           // The first event that leads to an invalidate ends the loop, so at most one
           // LevelInvalidate is sent.
           if (source != null && sendLevelInvalidateIfOnMatchingEventLevel(source))
           {
              //Invalidate done, no need to check other unread events
              break;
           }
        }
    }

    /**
     * Synchronized and monotonic: a callback that arrives late with a smaller id cannot move the
     * stored id back. Settings are written only when the id grows.
     */
    private synchronized void updateLastNotifiedEventId(int lastSentEventId) {
        //Updating is only allowed if the new id is bigger
        if(mLastNotifiedEventId < lastSentEventId) {
            mLastNotifiedEventId = lastSentEventId;
            ahaSettings.setLastNotifiedEventId(mLastNotifiedEventId);
        }
    }

    private int getLastSyncedNotifiedEventId() {
        return mLastNotifiedEventId;
    }

    /**
     * Switch back from NewEventsAea to correct event level if needed.
     */
    @Override
    public void onUnreadCountChanged(Source source)
    {
        // Other focused aeas are ignored here.
        if (mAccessoryState.getFocusedAea() instanceof NewEventsAea)
        {
            AhaLog.d("onUnreadCountChanged when NewEventsAea focused.");
            if (mAccessoryState.isOnEventLevel())
            {
                ahaCommandSender.sendCommand(new LevelInvalidate(1));
            }
            else
            {
                switchFromNoEventsControlToCorrespondingEventLevel(source);
            }
        }
    }

    /**
     * Switch back from no events control to correct event level if needed.
     * {@inheritDoc}
     */
    @Override
    public void onOldEventsAddedOrDeleted(Source source)
    {
        // Short-circuit order: first try to enter the event level, then to leave it. The
        // invalidate is sent only if both return false. The second switch returns true for any
        // focused aea with zero events, even when it starts nothing.
        if (!switchFromNoEventsControlToCorrespondingEventLevel(source)
            && !switchFromEventLevelToNoEventsControl(source))
        {
            sendLevelInvalidateIfOnMatchingEventLevel(source);
        }
    }

    @Override
    public void onUnreadEventsAdded(Source source)
    {
        // The switch is tried before the base handling runs.
        switchFromNoEventsControlToCorrespondingEventLevel(source);
        super.onUnreadEventsAdded(source);
    }

    @Override
    public void onAllEventsDeleted(Source source)
    {
        boolean switchedToNoUnreadEventsControl = switchFromEventLevelToNoEventsControl(source);
        if (!switchedToNoUnreadEventsControl)
        {
            sendLevelInvalidateIfOnMatchingEventLevel(source);
        }
    }

   /**
    * Switch from event level to no unread events control.
    *
    * @return True if on event level and the focused aea has no events,
    * false otherwise.
    */
    private boolean switchFromEventLevelToNoEventsControl(Source source)
    {
        return mLevelSwitcher.switchFromEventLevelToNoEventsControl(source);
    }

    /**
     * Switch from no events control currently in focus to the
     * corresponding event level
     *
     * @return true if switched to event level, false otherwise.
     */
   private boolean switchFromNoEventsControlToCorrespondingEventLevel(
        Source source)
    {
        return mLevelSwitcher.switchFromNoEventsControlToCorrespondingEventLevel(source);
    }

    /**
     * @return true if we sent level invalidate or false otherwise.
     */
    protected boolean sendLevelInvalidateIfOnMatchingEventLevel(Source source)
    {
        boolean ret = false;
        Aea focusedAea = mAccessoryState.getFocusedAea();
        // Checks isEventLevelBaseLevel, not isOnEventLevel as LevelSwitcher does.
        if (mAccessoryState.isEventLevelBaseLevel()
            && focusedAea != null)
        {
            //Only send level invalidate if we are in the aea handling the number of events.
            boolean newEventsIsOpen =
                focusedAea instanceof NewEventsAea
                    && mAhaSettings.isAeaShownInNewEventFlow(focusedAea.getPackageName());
            boolean isSourceOfFocusedAea =
                source.getPackageName().equals(focusedAea.getPackageName());

            if (newEventsIsOpen || isSourceOfFocusedAea)
            {
                ahaCommandSender.sendCommand(new LevelInvalidate(1));
                ret = true;
            }
        }
        return ret;
    }

}
