package com.belritia.xapp.medialoader.base;

import android.content.Context;
import android.provider.MediaStore;

import com.belritia.xapp.medialoader.inter.OnLoaderCallBack;

/**
 * Loads the images of MediaStore, newest first, with the subclass's projection and selection.
 */
public abstract class BasePhotoCursorLoaderCallBack extends BaseCursorLoaderCallBack {

    public BasePhotoCursorLoaderCallBack(Context context, OnLoaderCallBack onLoaderCallBack) {
        super(context, onLoaderCallBack, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
}
