package com.sonyericsson.j2.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.R;

/**
 * A ListView whose rows can be reordered by drag and drop. A drag starts when a row is pressed on
 * its grabber view (the {@code grabber} attribute; the whole row when the row has no such view),
 * follows the pointer from row to row, and on release tells the DropListener the row's old and new
 * position. The row under the pointer is covered with the {@code dragndrop_background} colour while
 * dragging. Rows may be disabled; they are dragged all the same. The {@code normal_height},
 * {@code expanded_height} and {@code remove_mode} attributes are accepted but not used: rows keep
 * their height and are not removed.
 */
public class TouchListView extends ListView {

    /**
     * Told where a dragged row was dropped.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    private final int mGrabberId;
    private final Paint mDragPaint = new Paint();
    private DropListener mDropListener;
    private int mDragFrom = INVALID_POSITION;
    private int mDragTo;

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
        mGrabberId = a.getResourceId(R.styleable.TouchListView_grabber, View.NO_ID);
        mDragPaint.setColor(a.getColor(R.styleable.TouchListView_dragndrop_background, 0x40808080));
        a.recycle();
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION && isOnGrabber(getChildAt(position - getFirstVisiblePosition()), x, y)) {
                mDragFrom = position;
                mDragTo = position;
                invalidate();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int y = (int) ev.getY();
                // Near the top or bottom edge the list scrolls, so rows out of sight can be reached.
                int edge = getHeight() / 8;
                if (y < edge) {
                    smoothScrollBy(-edge / 4, 0);
                } else if (y > getHeight() - edge) {
                    smoothScrollBy(edge / 4, 0);
                }
                int position = pointToPosition((int) ev.getX(), y);
                // Between or below the rows the last row under the pointer is kept.
                if (position != INVALID_POSITION) {
                    mDragTo = position;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int from = mDragFrom;
                mDragFrom = INVALID_POSITION;
                invalidate();
                if (from != mDragTo) {
                    AhaLog.d("Row dropped from %d to %d", from, mDragTo);
                    mDropListener.drop(from, mDragTo);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragFrom = INVALID_POSITION;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragFrom != INVALID_POSITION) {
            View target = getChildAt(mDragTo - getFirstVisiblePosition());
            if (target != null) {
                canvas.drawRect(target.getLeft(), target.getTop(), target.getRight(), target.getBottom(), mDragPaint);
            }
        }
    }

    /**
     * Whether the point (in this list's coordinates) is on the row's grabber, or on the row when it
     * has no grabber.
     */
    private boolean isOnGrabber(View row, int x, int y) {
        View grabber = row.findViewById(mGrabberId);
        if (grabber == null) {
            grabber = row;
        }
        Rect bounds = new Rect();
        grabber.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(grabber, bounds);
        return bounds.contains(x, y);
    }
}
