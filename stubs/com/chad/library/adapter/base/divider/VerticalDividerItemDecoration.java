/*
 * Stand-in for the BaseRecyclerViewAdapterHelper library's VerticalDividerItemDecoration: a
 * line of the given colour and size right of each column.
 */
package com.chad.library.adapter.base.divider;

import android.content.Context;

public class VerticalDividerItemDecoration extends DividerItemDecoration {

    VerticalDividerItemDecoration(Builder builder) {
        super(builder, false);
    }

    public static class Builder extends DividerItemDecoration.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
