/*
 * Supplies the video query for the base video loader callback: the columns each cursor row
 * carries, and a filter that keeps only entries whose size is above zero.
 */
package com.belritia.xapp.medialoader.callback;

import android.content.Context;
import android.provider.MediaStore;

import com.belritia.xapp.medialoader.base.BaseVideoCursorLoaderCallBack;
import com.belritia.xapp.medialoader.inter.OnLoaderCallBack;

public class VideoCursorLoaderCallBack extends BaseVideoCursorLoaderCallBack{

    public VideoCursorLoaderCallBack(Context context, OnLoaderCallBack onLoaderCallBack) {
        super(context, onLoaderCallBack);
    }

    @Override
    public String[] getSelectProjection() {
        // Cursor columns follow this order, and it adds DURATION and SIZE beyond the columns the
        // photo query reads.
        return new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED
        };
    }

    @Override
    public String getSelections() {
        // The ? is filled from getSelectionsArgs; with "0" this reads SIZE > 0, so zero-byte
        // videos are left out.
        return MediaStore.Files.FileColumns.SIZE + " > ?";
    }
    
    @Override
    public String[] getSelectionsArgs() {
    	return new String[]{ "0" };
    }
}
