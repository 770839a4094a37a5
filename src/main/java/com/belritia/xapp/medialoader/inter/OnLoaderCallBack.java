/*
 * Hands a finished loader and its result cursor back to the code that asked for it.
 */
package com.belritia.xapp.medialoader.inter;

import android.database.Cursor;
import android.support.v4.content.Loader;

public interface OnLoaderCallBack {

    void onLoadFinish(Loader<Cursor> loader, Cursor data);

}
