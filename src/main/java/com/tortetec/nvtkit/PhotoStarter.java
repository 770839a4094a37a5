/*
 * Runnable that asks the device for a heartbeat and, only when the reply is non-null, starts
 * playing Util.photo_url through VlcEngine.createPlayer with the service flag set to false. A null
 * reply creates no player.
 */
package com.tortetec.nvtkit;

import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tortetec.util.Util;

class PhotoStarter implements Runnable {
    SurfaceHolder surfaceHolder;
    Handler handler;
    SurfaceView surfaceView;

    PhotoStarter(SurfaceHolder surfaceHolder, Handler handler, SurfaceView surfaceView) {
        this.surfaceHolder = surfaceHolder;
        this.handler = handler;
        this.surfaceView = surfaceView;
    }

    @Override
    public void run() {
        String result = com.tortetec.nvtkit.NVTKitModel.devHeartBeat();
        if (result != null) {
            org.videolan.libvlc.VlcEngine.createPlayer(Util.photo_url, surfaceHolder, false, handler, surfaceView);
        }
    }
}
