/*
 * Stand-in for the BaseRecyclerViewAdapterHelper library's divider decorations: the shared part
 * of a divider of one colour and size after each row (horizontal) or each column (vertical).
 */
package com.chad.library.adapter.base.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

abstract class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;
    private final boolean horizontal;

    DividerItemDecoration(Builder builder, boolean horizontal) {
        paint.setColor(builder.color);
        this.size = builder.size;
        this.horizontal = horizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, horizontal ? 0 : size, horizontal ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (horizontal) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }

    abstract static class Builder<B extends Builder<B>> {
        final Context context;
        int color;
        int size = 1;

        Builder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        public B colorResId(int colorResId) {
            color = ContextCompat.getColor(context, colorResId);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B size(int size) {
            this.size = size;
            return (B) this;
        }
    }
}
