package com.belritia.xapp.medialoader.base;

import android.content.Context;
import android.provider.MediaStore;

import com.belritia.xapp.medialoader.inter.OnLoaderCallBack;

/**
 * Loads the videos of MediaStore, newest first, with the subclass's projection and selection.
 */
public abstract class BaseVideoCursorLoaderCallBack extends BaseCursorLoaderCallBack {

    public BaseVideoCursorLoaderCallBack(Context context, OnLoaderCallBack onLoaderCallBack) {
        super(context, onLoaderCallBack, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }
}
