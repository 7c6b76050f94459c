/*
 * Builds a two-byte preference-change command whose payload is the preference id followed by its
 * value.
 */
package com.sonyericsson.j2.commands;

/**
 * The PREF_CHANGED command notifies that a preference has been changed.
 */
public class PrefChanged extends Command {

    public static final int PREFERENCE_CALL_NOTIFICATION = 0;
    public static final int PREFERENCE_SHOW_APP_LIST = 1;
    public static final int PREFERENCE_CLOCK_TYPE = 2;

    private int mPreference;
    private int mValue;

    public PrefChanged(int preference, int value) {
        super(COMMAND_PREF_CHANGE, 2);
        // Each payload byte keeps only the low 8 bits, while the fields keep the full ints for
        // toString; PrefChanged(PREFERENCE_CLOCK_TYPE, 3) sends 0x02 0x03.
        this.data[0] = (byte) preference;
        this.data[1] = (byte) value;
        this.mPreference = preference;
        this.mValue = value;
    }

    public PrefChanged(int preference, boolean value) {
        // Maps true to 1 and false to 0, so PrefChanged(PREFERENCE_SHOW_APP_LIST, true) carries
        // 0x01 0x01.
        this(preference, value ? 1 : 0);
    }

    @Override
    public String toString() {
        return super.toString("PREFERENCE=%d VALUE=%s", mPreference, mValue);
    }

}
