/*
 * Extends ScrollView so that the scroll view itself claims a vertical drag instead of leaving it
 * to a child, and forwards every scroll change to an optional listener. Later move events are
 * measured against the down position recorded in onInterceptTouchEvent.
 */
package com.melvetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class InterceptTouchScrollview extends ScrollView {

    private int downX;
    private int downY;
    /**
     * Distance in pixels a touch must travel before it counts as a drag, scaled for the screen
     * density and set in every constructor.
     */
    private int mTouchSlop;
    private ScrollViewListener scrollViewListener = null;

    public InterceptTouchScrollview(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public InterceptTouchScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public InterceptTouchScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so the measurement does not shift when this
                // view scrolls under the finger.
                downX = (int) e.getRawX();
                downY = (int) e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) e.getRawY();
                // Take over vertical drags beyond the touch slop
                if (Math.abs(moveY - downY) > mTouchSlop) {
                    // Example: with a slop of 8 and a down at y 100, a move to y 109 differs by 9
                    // and is intercepted, so the child receives a cancel and this view handles the
                    // rest of the gesture.
                    return true;
                }
        }
        return super.onInterceptTouchEvent(e);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }

    }
}
