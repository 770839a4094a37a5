/*
 * Stand-in for the BaseRecyclerViewAdapterHelper library's SimpleClickListener: watches the
 * touches of a RecyclerView and reports a tap or long press on a row with the row's adapter
 * position.
 */
package com.chad.library.adapter.base.listener;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    public static final String TAG = "SimpleClickListener";

    private GestureDetectorCompat detector;

    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemLongClick(BaseQuickAdapter adapter, View view, int position);

    /**
     * This stub never calls onItemChildClick or onItemChildLongClick. The library's listener calls
     * them when a tap lands on a child view that the adapter registered for clicks.
     */
    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        if (detector == null) {
            detector = new GestureDetectorCompat(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View row = rv.findChildViewUnder(e.getX(), e.getY());
                    if (positionOf(rv, row) != RecyclerView.NO_POSITION) {
                        onItemClick((BaseQuickAdapter) rv.getAdapter(), row, positionOf(rv, row));
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View row = rv.findChildViewUnder(e.getX(), e.getY());
                    if (positionOf(rv, row) != RecyclerView.NO_POSITION) {
                        onItemLongClick((BaseQuickAdapter) rv.getAdapter(), row, positionOf(rv, row));
                    }
                }
            });
        }
        detector.onTouchEvent(e);
        return false;
    }

    private static int positionOf(RecyclerView rv, View row) {
        return row == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(row);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        detector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
