package com.sonyericsson.extras.smartwatch;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.commands.EventLevelStart;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.ControlAea;
import com.sonyericsson.j2.content.ControlLevelAeaStack;
import com.sonyericsson.j2.content.NewEventsAea;
import com.sonyericsson.j2.content.NoEventsAea;
import com.sonyericsson.j2.content.Source;

/**
 * Class switching event levels
 */
public class LevelSwitcher
{
    /**
     * Moves the accessory between an aea's event level and its no events control. The accessory
     * state is only read here; switches go through the control stack or an EventLevelStart
     * command.
     */
    private final ControlLevelAeaStack mControlStack;
    private final AccessoryState mAccessoryState;
    private final AhaCommandSender mCommandSender;
    private final AhaSettings mAhaSettings;

    /**
     * Create a new LevelSwitcher
     * @param accessoryState Used to get accessory state information
     * @param controlStack Used to start/stop aeas
     * @param ahaCommandSender Used to send commands to the accessory
     * @param ahaSettings Used to check which aeas are shown in the new event flow
     */
    public LevelSwitcher(AccessoryState accessoryState, ControlLevelAeaStack controlStack,
        AhaCommandSender ahaCommandSender, AhaSettings ahaSettings)
    {
        mControlStack = controlStack;
        mAccessoryState = accessoryState;
        mCommandSender = ahaCommandSender;
        mAhaSettings = ahaSettings;
    }

    /**
     * @return True if we changed control from eventlevel to no events control, false otherwise.
     */
    public boolean switchFromEventLevelToNoEventsControlIfFocused(final Aea aea)
    {
    	boolean retval = false;
		if (mAccessoryState.isOnEventLevel()) {
			//Only switch control if we are in the given aea.
			final Aea focusedAea = mAccessoryState.getFocusedAea();
			// Reference comparison: only the very same Aea instance counts, not an equal one.
			if(focusedAea == aea) {
				mControlStack.startAea(focusedAea.getNoEvents());
				retval = true;
			}
		}
    	return retval;
    }

    /**
     * Switch from event level to no events control if no more events in current aea
     * and the source is relevant to it.
     * @return True if on event level and the focused aea has no events, false otherwise.
     */
    public boolean switchFromEventLevelToNoEventsControl(Source source)
    {
        boolean ret = false;

        if (mAccessoryState.isOnEventLevel())
        {
            //Only switch control if we are in the aea handling the number of events.
            Aea focusedAea = mAccessoryState.getFocusedAea();
            // Null focus or any remaining event leaves the level unchanged and returns false.
            if (focusedAea != null && focusedAea.getTotalEventCount() == 0)
            {
                boolean newEventsIsOpen =
                    focusedAea instanceof NewEventsAea
                        && mAhaSettings.isAeaShownInNewEventFlow(focusedAea.getPackageName());
                // Requires the source and its package name to be non-null.
                boolean isSourceOfFocusedAea =
                    source.getPackageName().equals(focusedAea.getPackageName());

                // Either condition is enough: the focused aea is the new events aea shown in the
                // new event flow, or the source belongs to the focused aea.
                if (newEventsIsOpen || isSourceOfFocusedAea)
                {
                    mControlStack.startAea(focusedAea.getNoEvents());
                }
                // True even when neither condition held and nothing was started, so callers still
                // treat the zero-event case as handled.
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Switch from no event level to corresponding event level.
     * @return True if we changed control from no events control to event level, false otherwise.
     */
    public boolean switchFromNoEventsControlToCorrespondingEventLevel(String packageName)
    {
        boolean ret = false;
        // The emptiness check comes first so that isControlling and getControllingAea only run on
        // a non-empty stack.
        if (!mControlStack.isEmpty()
            && mControlStack.isControlling(packageName))
        {
            ControlAea currentControlAea = mControlStack.getControllingAea();
            if (currentControlAea instanceof NoEventsAea
                && currentControlAea.getAea().getTotalEventCount() > 0)
            {
                // Controls are stopped before EventLevelStart is sent, so no control stays active
                // once the accessory shows the event level.
                mControlStack.stopAllControllingAeas();
                mCommandSender.sendCommand(
                   new EventLevelStart(currentControlAea.getAea()
                       .getIndexOfFirstEventToShow()));
                ret = true;
            }

        }
        return ret;
    }


    /**
     * Switch from no event level to corresponding event level if current
     * control is no events.
     *
     * @return True if we changed control from no events control to event level, false otherwise.
     */
    public boolean switchFromNoEventsControlToCorrespondingEventLevel(Source source)
    {
        return switchFromNoEventsControlToCorrespondingEventLevel(source.getPackageName());
    }
}
