/*
 * Stand-in for the BaseRecyclerViewAdapterHelper library's HorizontalDividerItemDecoration: a
 * line of the given colour and size under each row.
 */
package com.chad.library.adapter.base.divider;

import android.content.Context;

public class HorizontalDividerItemDecoration extends DividerItemDecoration {

    HorizontalDividerItemDecoration(Builder builder) {
        super(builder, true);
    }

    public static class Builder extends DividerItemDecoration.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
