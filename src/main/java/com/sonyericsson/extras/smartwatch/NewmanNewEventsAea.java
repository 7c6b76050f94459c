/*
 * Presents the new-events app on the watch with its own icon, and keeps the watch's event screen
 * in step with settings changes. The constructor passes a fixed package name and ICON_URI to
 * NewEventsAea, then keeps the command sender, settings, accessory state and level switcher for
 * later use. An observer registered on the settings reacts to only two callbacks: an app being
 * enabled or disabled, and an app being added to or removed from the new-event flow. Depending on
 * the event counts, each of these either leaves the event level through the level switcher or
 * sends a level 1 LevelInvalidate to redraw it.
 */
package com.sonyericsson.extras.smartwatch;

import android.content.Context;
import android.net.Uri;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.ApiUsageConfig;
import com.sonyericsson.j2.SortSettings;
import com.sonyericsson.j2.commands.LevelInvalidate;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.NewEventsAea;

/**
 * Represents the event apps
 */
public class NewmanNewEventsAea extends NewEventsAea {
    /**
     * Builds an android.resource URI from this class's package name and the numeric drawable id,
     * in the form package/id.
     */
    public static final String ICON_URI = Uri
            .parse("android.resource://" + NewmanNewEventsAea.class.getPackage().getName() + "/"
                    + R.drawable.icon_newman).toString();

    private final AhaCommandSender mCommandSender;
    private final AhaSettings mAhaSettings;
    private final AccessoryState mAccessoryState;
    private final LevelSwitcher mLevelSwitcher;

    public NewmanNewEventsAea(final String name, final String appLevelIconUri,
            ApiUsageConfig apiUsageConfig, AhaImageFactory imageFactory, EventProvider eventProvider,
            AhaIntentSender intentSender, AhaCommandSender commandSender, AccessoryState accessoryState,
            Context context, SortSettings widgetSortSettings, SortSettings appSortSettings, AhaSettings ahaSettings,
            LevelSwitcher levelSwitcher) {
        // The appLevelIconUri argument and ICON_URI are passed to the base class as two separate
        // icons.
        super(name, "com.sonyericsson.j2.newevents", appLevelIconUri, apiUsageConfig, imageFactory, eventProvider,
                intentSender, accessoryState, context, ICON_URI, widgetSortSettings, appSortSettings, ahaSettings);
        mLevelSwitcher = levelSwitcher;
        mCommandSender = commandSender;
        mAccessoryState = accessoryState;
        mAhaSettings = ahaSettings;
        // The fields are assigned before the observer is registered, so a callback that arrives
        // right after registration finds them set.
        ahaSettings.addObserver(new AhaSettings.AhaSettingsObserver() {

            @Override
            public void onWidgetEnabledDisabled(String aeaPackageName) {
                // Not handled here
            }

            @Override
            public void onCallNotificationChanged() {
                // Not handled here
            }

            @Override
            public void onTtsLanguageChanged() {
                // Not handled here
            }

            @Override
            public void onAeaEnabledDisabled(String aeaPackageName) {
                // Reacts only when the event level is the base level and the changed app feeds the
                // new-event flow, so changes to other apps do not disturb the screen.
                if (mAccessoryState.isEventLevelBaseLevel() && mAhaSettings.isAeaShownInNewEventFlow(aeaPackageName)) {
                    // Decided on the total event count: with no events left, the app leaves the
                    // event level only if it is focused; otherwise level 1 is invalidated so the
                    // list is redrawn.
                    if (getTotalEventCount() == 0) {
                        mLevelSwitcher.switchFromEventLevelToNoEventsControlIfFocused(NewmanNewEventsAea.this);
                    } else {
                        mCommandSender.sendCommand(new LevelInvalidate(1));
                    }
                }
            }

            @Override
            public void onShowAeaInNewEventFlowChanged(String aeaPackageName) {
                // Force an update of the widget image so the event grid is redrawn.
                delayedWidgetImageUpdate();
                // Decided on the unread count: zero unread moves a focused event level to the
                // no-events control; otherwise the opposite switch is tried.
                if (getUnreadEventCount() == 0) {
                    mLevelSwitcher.switchFromEventLevelToNoEventsControlIfFocused(NewmanNewEventsAea.this);
                } else {
                    // If the level switcher does not switch, which it reports as false, the screen
                    // is redrawn only when this app is focused on the event level.
                    if (!mLevelSwitcher.switchFromNoEventsControlToCorrespondingEventLevel(getPackageName())) {
                        if (mAccessoryState.isOnEventLevel() && mAccessoryState.getFocusedAea() == NewmanNewEventsAea.this) {
                            mCommandSender.sendCommand(new LevelInvalidate(1));
                        }
                    }
                }
            }
        });
    }
}
