/*
 * A ViewPager whose touch interception can be switched off from outside: letGo makes it leave
 * every gesture to its children, and intercept restores normal paging. Events with more than one
 * pointer are never intercepted, so child views always receive multi-touch gestures.
 */
package com.tortetec.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class DetectableViewPager extends ViewPager {

    private boolean mLetGoed = false;

    public DetectableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        log("on intercept");
        // While let go, the pager never claims a gesture, so it cannot start paging until
        // intercept is called.
        if (mLetGoed) {
            return false;
        }

        int count = event.getPointerCount();
        log("pointer count: " + count);
        if (count > 1) {
            return false;
        }

        // An IllegalArgumentException from the superclass is printed and treated as no
        // interception, so the touch still goes to the children.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public void letGo() {
        mLetGoed = true;
    }

    public void intercept() {
        mLetGoed = false;
    }

    private void log(String message) {
        Log.d("DetectableViewPager", message);
    }
}
