/*
 * Checks two view parts under Robolectric. The first is the bitmap pool size that the app's
 * registered Glide module sets. The second is when DetectableViewPager takes a touch away from its
 * children. The pager is measured and laid out at 400 by 400 with two blank pages, then given
 * synthetic events in one order: a down alone, a long drag, a drag after letGo(), a drag after
 * intercept(), and finally a two-finger move.
 */
package com.tortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.tortetec.view.DetectableViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Glide module the manifest registers, and the pager that lets its children keep touches.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPartsTest {

    @Test
    public void glideModule_capsTheBitmapPool() {
        // 4 MB is the cap expected from the module; Glide.get builds Glide, and applies the
        // module, the first time it is used.
        assertEquals(4 * 1024 * 1024, Glide.get(RuntimeEnvironment.getApplication()).getBitmapPool().getMaxSize());
    }

    @Test
    public void pager_interceptsOnlyWhenHeldAndSingleTouch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DetectableViewPager pager = new DetectableViewPager(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }
        });
        // Gives the pager a real size and lays out its pages, as on screen, before any touches are
        // fed to it.
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 400);

        assertFalse("a touch down alone is not a swipe", pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 300)));
        // After the down at x 300, a move to x 100 is a 200-pixel drag, which must count as a
        // swipe.
        assertTrue("a long drag is a swipe", pager.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100)));

        // A new down starts the next gesture from x 300.
        pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 300));
        pager.letGo();
        assertFalse(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100)));
        pager.intercept();
        // After intercept(), even a drag from 300 to 50 is taken again, so letGo() only holds
        // until intercept() is called.
        assertTrue(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 50)));

        pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 300));
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[1].x = 200;
        long now = SystemClock.uptimeMillis();
        // One move event with two pointers (ids 0 and 1, at x 100 and 200); with pointerCount 2
        // the pager must not intercept.
        MotionEvent twoFingers = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        assertFalse("two fingers stay with the children", pager.onInterceptTouchEvent(twoFingers));
    }

    /**
     * A single-pointer event at (x, 200) with no meta state; down time and event time are equal
     * because only positions matter here.
     */
    private static MotionEvent event(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 200, 0);
    }
}
