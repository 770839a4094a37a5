package com.tortetec.example;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tortetec.util.Util;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the screen tests do as a user: wait for the screen to settle, tap a row.
 */
final class Screens {

    /** Runs the main thread until the condition holds, at most ten seconds. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(25));
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(25);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(25));
        }
    }

    static void tap(RecyclerView list, int position) {
        // the frames a user sees before tapping: pending layouts and animations end
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The photo list (a grid) or the video list of a media screen's pager. */
    static RecyclerView list(BaseMediasActivity screen, boolean photos) {
        ViewGroup pager = (ViewGroup) screen.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof RecyclerView && (((RecyclerView) child).getLayoutManager()
                    instanceof android.support.v7.widget.GridLayoutManager) == photos) {
                return (RecyclerView) child;
            }
        }
        throw new AssertionError("no list");
    }

    static void clearLocalFolders() {
        Util.checkLocalFolder();
        for (String folder : new String[]{Util.local_photo_path, Util.local_movie_path, Util.local_thumbnail_path}) {
            for (File f : new File(folder).listFiles()) {
                f.delete();
            }
        }
    }
}
