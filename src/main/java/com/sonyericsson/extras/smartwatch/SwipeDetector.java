/*
 * Turns a down/up touch pair on a view into one of four SwipeListener callbacks, or into a click
 * when the finger moved too little. onTouch saves the down point in fields and compares it with
 * the up point. The horizontal axis is tested first, so a diagonal swipe reports only its
 * horizontal direction.
 */
package com.sonyericsson.extras.smartwatch;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.j2.AhaLog;

public class SwipeDetector implements View.OnTouchListener{

    static final String logTag = "ActivitySwipeDetector";
    /**
     * The down values carry over from the down event to the following up event.
     */
    private float downX, upX, upY, downY;
    /**
     * Pixels in view coordinates; the test is strict, so a move of exactly 100 is not a swipe.
     */
    static final int MIN_DISTANCE = 100;
    private SwipeListener mSwipeListener;

    public SwipeDetector(SwipeListener swipeListener) {
        mSwipeListener = swipeListener;
    }
    
    public void onRightToLeftSwipe(View view) {
        mSwipeListener.right2left(view);
    }

    public void onLeftToRightSwipe(View view) {
        mSwipeListener.left2right(view);
    }

    public void onTopToBottomSwipe(View view) {
        AhaLog.d("onTopToBottomSwipe!");
        mSwipeListener.top2bottom(view);
    }

    public void onBottomToTopSwipe(View view) {
        AhaLog.d("onBottomToTopSwipe!");
        mSwipeListener.bottom2top(view);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN: {
            downX = event.getX();
            downY = event.getY();
            // Returning true claims the gesture, so the later up event reaches this listener.
            return true;
        }
        case MotionEvent.ACTION_UP: {
            upX = event.getX();
            upY = event.getY();

            // Down minus up, so moving right or down gives a negative delta: down x 50 and up x
            // 300 give -250, a left-to-right swipe.
            float deltaX = downX - upX;
            float deltaY = downY - upY;
            
            // horizontal swipe detection  
            if (Math.abs(deltaX) > MIN_DISTANCE){  
                // left or right  
                if (deltaX < 0) { 
                    this.onLeftToRightSwipe(v);
                    return true;
                }
                if (deltaX > 0) {
                    this.onRightToLeftSwipe(v);
                    return true;
                }
            }
            else {
                Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
            }  
              
            // vertical swipe detection  
            if (Math.abs(deltaY) > MIN_DISTANCE){  
                // top or bottom 
                if (deltaY < 0) { 
                    this.onTopToBottomSwipe(v);
                    return true;
                }
                if (deltaY > 0) {
                    this.onBottomToTopSwipe(v);
                    return true;
                }
            }
            else {
                Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long, need at least " + MIN_DISTANCE); 
                // Reached only when neither axis passed the threshold, so a short touch still
                // counts as a click.
                v.performClick();
            }
        }
        }
        // Move, cancel and short touches end here with false.
        return false;
    }

}
