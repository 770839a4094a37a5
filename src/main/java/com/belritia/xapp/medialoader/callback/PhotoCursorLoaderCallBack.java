/*
 * Supplies the image query for the base photo loader callback: the columns each cursor row
 * carries, and a filter that keeps only entries whose size is above zero.
 */
package com.belritia.xapp.medialoader.callback;

import android.content.Context;
import android.provider.MediaStore;

import com.belritia.xapp.medialoader.base.BasePhotoCursorLoaderCallBack;
import com.belritia.xapp.medialoader.inter.OnLoaderCallBack;

public class PhotoCursorLoaderCallBack extends BasePhotoCursorLoaderCallBack {

    public PhotoCursorLoaderCallBack(Context context, OnLoaderCallBack onLoaderCallBack) {
        super(context, onLoaderCallBack);
    }

    @Override
    public String[] getSelectProjection() {
        return new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_MODIFIED
        };
    }

    @Override
    public String getSelections() {
        // The single ? is bound from getSelectionsArgs, so the placeholders here and the arguments
        // there must stay equal in count.
        return MediaStore.Files.FileColumns.SIZE + " > ?";
    }
    
    @Override
    public String[] getSelectionsArgs() {
        // Binding "0" turns the filter into SIZE > 0, which drops zero-byte entries.
        return new String[]{"0"};
    }
}
