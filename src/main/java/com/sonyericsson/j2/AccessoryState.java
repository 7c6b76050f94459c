package com.sonyericsson.j2;

import com.sonyericsson.j2.content.Aea;

import java.util.ArrayList;

/**
 * Class status keeper used to store information about the state of the accessory.
 */
public class AccessoryState {

    /**
     * Interface to be used for observing level changes.
     */
    public interface AccessoryStateObserver {
        /**
         * Called when the accessory menu level changes.
         * 
         * @param previousLevel Level we came from.
         * @param currentLevel Level we are now at.
         */
        public void onLevelChanged(MenuLevel previousLevel, MenuLevel currentLevel);

        /**
         * Called when the accessory enters a new base menu level.
         * 
         * @param previousBaseLevel Base menu level we came from.
         * @param currentBaseLevel Base menu level we are now at.
         */
        public void onBaseLevelChanged(MenuLevel previousBaseLevel, MenuLevel currentBaseLevel);
    }

    /**
     * Enum representing all level on the accessory, divided over different modes.
     */
    public enum MenuLevel {
        UnknownLevel,
        ClockLevel,
        ControlAppListLevel,
        ControlLevel,
        WidgetLevel,
        EventAppListLevel,
        EventLevel,
        StandbyLevel,
        LanceLocalLevel,
        LanceNotificationLevel,
        LanceStreamingMediaLevel
    }

    /**
     * Observers are called in the order they were added. Adding the same observer twice makes it
     * be called twice per change.
     */
    private ArrayList<AccessoryStateObserver> observers = new ArrayList<AccessoryStateObserver>(2);
    
    /**
     * Current and previous level both start at ClockLevel. So wasAllowingWidgetUpdates() is false
     * before the first change, and an initial setLevel(ClockLevel) notifies nobody.
     */
    private MenuLevel currentLevel = MenuLevel.ClockLevel;
    private MenuLevel previousLevel = MenuLevel.ClockLevel;
    /**
     * This field initializer calls an overridable method during construction, before any subclass
     * fields are set. An override must not depend on subclass instance state.
     */
    private MenuLevel mCurrentBaseLevel = getDefaultBaseLevel();
    /**
     * Previous and current base level start equal. No base change is reported until a base level
     * other than the default is entered.
     */
    private MenuLevel mPreviousBaseLevel = mCurrentBaseLevel;
    
    private Aea focusedAea;
    private boolean isConnected;
    private boolean isControlLevelStarted;
    private boolean isInSyncWithAccessory;
    private int mProtocolVersion;

    /** The accessory firmware version string. */
    private String version;

    /**
     * Returns whether the specified {@link MenuLevel} is a base level.
     */
    public boolean isBaseLevel(MenuLevel level) {
        boolean isBaseLevel;
        // A null level throws NullPointerException here. Clock, Standby, Unknown and the Lance
        // levels are not base levels, so entering them keeps the last base level.
        switch (level) {
            case WidgetLevel:
            case ControlAppListLevel:
            case EventAppListLevel:
            case ControlLevel:
            case EventLevel:
                isBaseLevel = true;
                break;
            default:
                isBaseLevel = false;
                break;
        }
        return isBaseLevel;
    }

    /**
     * Returns the base level used before any base level change has been reported.
     */
    protected MenuLevel getDefaultBaseLevel() {
        return MenuLevel.WidgetLevel;
    }

    /**
     * Add observer to list of observers to be notified when accessory changes level.
     * @param observer The observer to add.
     */
    public void addObserver(AccessoryStateObserver observer) {
        observers.add(observer);
    }

    /**
     * Returns whether accessory is on widget level.
     * @return true when on widget level, false else.
     */
    public boolean isWidgetLevel() {
        return currentLevel == MenuLevel.WidgetLevel;
    }

    /**
     * Marks the Lance local level as the previous level.
     */
    public void comingFromLanceLocalLevel() {
        // Only previousLevel changes and no observer is told. The override lasts until the next
        // setLevel, and it makes wasAllowingWidgetUpdates() return false.
        previousLevel = MenuLevel.LanceLocalLevel;
    }

    /**
     * Trigger a chain of events in accordance with a level change.
     * @param level The new level.
     */
    public void setLevel(final MenuLevel level) {
        // Setting the level the accessory is already on is a no-op, with no notification.
        if (level != currentLevel) {
            previousLevel = currentLevel;
            currentLevel = level;

            // Level observers run before the base level is updated, so getBaseLevel() inside
            // onLevelChanged still returns the old base.
            notifyLevelChanged();
            // Example: Widget, then Standby, then Control reports a base change Widget to Control
            // only on the last step. Widget, then Standby, then Widget reports no base change.
            if (isBaseLevel(level) && level != mCurrentBaseLevel) {
                mPreviousBaseLevel = mCurrentBaseLevel;
                mCurrentBaseLevel = level;
                notifyBaseLevelChanged(mPreviousBaseLevel, mCurrentBaseLevel);
            }
        }
    }

    /**
     * Returns whether accessory is currently at widget level.
     * @return true if widget level, false else.
     */
    public boolean isOnWidgetLevel() {
        return currentLevel == MenuLevel.WidgetLevel;
    }

    /**
     * Returns whether accessory is currently at the widget base level.
     * @return true if at widget base level, false else.
     */
    public boolean isWidgetLevelBaseLevel() {
        return mCurrentBaseLevel == MenuLevel.WidgetLevel;
    }

    /**
     * Returns whether accessory is currently at AppList level.
     * @return true if at AppList level, false else.
     */
    public boolean isOnControlAppListLevel() {
        return currentLevel == MenuLevel.ControlAppListLevel;
    }

    /**
     * Returns whether accessory is currently at the ControlAppList base level.
     * @return true if at ControlAppList base level, false else.
     */
    public boolean isControlAppListLevelBaseLevel() {
        return mCurrentBaseLevel == MenuLevel.ControlAppListLevel;
    }

    /**
     * Returns whether accessory is currently at AppControl level.
     * @return true if at AppControl level, false else.
     */
    public boolean isOnControlLevel() {
        return currentLevel == MenuLevel.ControlLevel;
    }

    /**
     * Returns whether accessory is currently at the Control base level.
     * @return true if at Control base level, false else.
     */
    public boolean isControlLevelBaseLevel() {
        return mCurrentBaseLevel == MenuLevel.ControlLevel;
    }

    /**
     * Returns whether accessory is currently in AppEvent level.
     * @return true if at AppEvent level, false else.
     */
    public boolean isOnEventLevel() {
        return currentLevel == MenuLevel.EventLevel;
    }

    /**
     * Returns whether accessory is currently at the Event base level.
     * @return true if at Event base level, false else.
     */
    public boolean isEventLevelBaseLevel() {
        return mCurrentBaseLevel == MenuLevel.EventLevel;
    }

    /**
     * Returns whether accessory is currently at standby level.
     * @return true if at standby level, false else.
     */
    public boolean isOnStandbyLevel() {
        return currentLevel == MenuLevel.StandbyLevel;
    }

    /**
     * Sets the AEA whose App Name is currently scrolled to.
     * @param aea The currently in-focus AEA.
     */
    public void focusAea(final Aea aea) {
        this.focusedAea = aea;
    }

    /**
     * Gets the AEA whose App name is currently scrolled to.
     * @return The in-focus AEA.
     */
    public Aea getFocusedAea() {
        return focusedAea;
    }

    /**
     * Returns whether accessory is in a level at which widgets are allowed to refresh. 
     * @return true if widget updates are allowed in current level.
     */
    public boolean isAllowingWidgetUpdates() {
        // Widgets may refresh only on the widget and control app list levels.
        return currentLevel == MenuLevel.WidgetLevel || currentLevel == MenuLevel.ControlAppListLevel;
    }

    /**
     * Returns whether accessory was in a level at which widgets were allowed to refresh. 
     * @return true if widget updates were allowed in the previous level.
     */
    public boolean wasAllowingWidgetUpdates() {
        return previousLevel == MenuLevel.WidgetLevel || previousLevel == MenuLevel.ControlAppListLevel;
    }
    
    /**
     * When a level change occurs, trigger all observers to perform a specific action.
     */
    private void notifyLevelChanged() {
        AhaLog.d("Accessory menulevel changed from %s to %s.", previousLevel, currentLevel);
        for (AccessoryStateObserver observer : observers) {
            observer.onLevelChanged(previousLevel, currentLevel);
        }
    }

    /**
     * When the accessory changes to a new base level, trigger all observers to act.
     * @param previousBaseLevel The base level the accessory came from.
     * @param currentBaseLevel the new base level the accessory is entering.
     */
    private void notifyBaseLevelChanged(final MenuLevel previousBaseLevel, final MenuLevel currentBaseLevel) {
        AhaLog.d("Accessory base menulevel changed from %s to %s.", previousBaseLevel, currentBaseLevel);
        for (AccessoryStateObserver observer : observers) {
            observer.onBaseLevelChanged(previousBaseLevel, currentBaseLevel);
        }
    }

    /**
     * Store the accessory version string.
     * @param version The version string that was read from the accessory.
     */
    public void setVersion(final String version) {
        this.version = version;
    }

    /**
     * Get the accessory version string.
     * @return The version string. If null, the string has not been read yet.
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * Set whether the accessory is connected.
     * @param connected true for connected, false for disconnected.
     */
    public void setConnected(final boolean connected) {
        isConnected = connected;
        if (!isConnected) {
            // A disconnect forces UnknownLevel, notifying observers unless already there. The base
            // level is kept, because UnknownLevel is not a base level. Reconnecting does not
            // restore a level; the next level report from the accessory does.
            setLevel(MenuLevel.UnknownLevel);
        }
    }

    /**
     * Is the accessory currently connected?
     * @return true if connected, false else.
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Is the accessory currently synced to AEAs in engine?
     * @return true if in sync, false else.
     */
    public boolean isSyncedWithAccessory() {
        return isInSyncWithAccessory;
    }

    /**
     * Set as synchronized with engine.
     */
    public void markAsSyncedWithAccessory() {
        // Nothing in this class clears this flag again; once set it stays true for the life of the
        // object.
        isInSyncWithAccessory = true;
    }

    /**
     * Returns whether the control level has been started.
     * @return true if control level is started, false else.
     */
    public boolean isControlLevelStarted() {
        return isControlLevelStarted;
    }

    /**
     * Marks the control level as started.
     */
    public void setControlLevelStarted() {
        isControlLevelStarted = true;
    }

    /**
     * Marks the control level as stopped.
     */
    public void setControlLevelStopped() {
        isControlLevelStarted = false;
    }

    /**
     * Determine if the accessory is currently showing a notification.
     * @return true if currently showing notification, false else.
     */
    public boolean isOnLanceNotificationLevel() {
        return currentLevel == MenuLevel.LanceNotificationLevel;
    }

    /**
     * Returns the last base level on the accessory.
     * @return The last accessed base level.
     */
    public MenuLevel getBaseLevel() {
        return mCurrentBaseLevel;
    }

    /**
     * Sets the protocol version in AccessoryState.
     * @param protocolVersion The version number of the protocol that will be used.
     */
    public void setProtocolVersion(final int protocolVersion) {
        mProtocolVersion = protocolVersion;
    }

    /**
     * Gets the protocol version used as set by negotiation with accessory.
     * @return The protocol version.
     */
    public int getProtocolVersion() {
        return mProtocolVersion;
    }
}
