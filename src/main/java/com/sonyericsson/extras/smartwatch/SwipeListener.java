/*
 * SwipeDetector calls one of these per detected swipe, passing the touched view.
 */
package com.sonyericsson.extras.smartwatch;

import android.view.View;

public interface SwipeListener
{
    public void bottom2top(View view);
    public void top2bottom(View view);
    public void left2right(View view);
    public void right2left(View view);
}
