/*
 * Maps a pattern number to vibration timings. Pattern 1 gives a single 500 on-period with no
 * repeats, while patterns 2 and 3 add off-periods and one or two repeats.
 */
package com.sonyericsson.j2.preferences;

public class VibrationPattern {
    private int onDuration;
    private int repeats;
    private int offDuration;

    public VibrationPattern(int pattern) {
        switch (pattern) {
            case 1:
                onDuration = 500;
                repeats = 0;
                break;
            case 2:
                onDuration = 750;
                offDuration = 500;
                repeats = 1;
                break;
            case 3:
                onDuration = 1000;
                offDuration = 1000;
                repeats = 2;
                break;
            // Any other number leaves all three values at 0; pattern 1 also leaves offDuration at
            // 0.
            default:
                // Do nothing.
                break;
        }
    }

    public int getOnDuration() {
        return onDuration;
    }

    public int getOffDuration() {
        return offDuration;
    }

    public int getRepeats() {
        return repeats;
    }
}
