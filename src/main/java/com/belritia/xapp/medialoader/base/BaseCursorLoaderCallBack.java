/*
 * Bridges LoaderManager and a MediaStore query. A subclass fixes the content URI through its
 * constructor and supplies the projection, selection and arguments. onCreateLoader turns these
 * into a CursorLoader sorted by modification date, and onLoadFinished passes the loader and
 * cursor, untouched, to the OnLoaderCallBack.
 */
package com.belritia.xapp.medialoader.base;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.belritia.xapp.medialoader.inter.OnLoaderCallBack;

/**
 * Runs a CursorLoader over one MediaStore table, newest first, and hands the finished cursor to
 * the OnLoaderCallBack.
 */
public abstract class BaseCursorLoaderCallBack implements LoaderManager.LoaderCallbacks<Cursor> {

    private final Context context;
    private final OnLoaderCallBack onLoaderCallBack;
    private final Uri uri;

    /**
     * Package-private, so only classes in this package, such as the photo and video bases, can
     * subclass it.
     */
    BaseCursorLoaderCallBack(Context context, OnLoaderCallBack onLoaderCallBack, Uri uri) {
        this.context = context;
        this.onLoaderCallBack = onLoaderCallBack;
        this.uri = uri;
    }

    public abstract String[] getSelectProjection();

    public abstract String getSelections();

    public abstract String[] getSelectionsArgs();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The three hooks are called each time a loader is created, not once, so their values may
        // differ between loads.
        return new CursorLoader(context, uri, getSelectProjection(), getSelections(), getSelectionsArgs(),
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onLoaderCallBack.onLoadFinish(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
