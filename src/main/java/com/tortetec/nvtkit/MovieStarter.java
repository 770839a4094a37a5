/*
 * Runnable that asks the device for a heartbeat and, only when the reply is non-null, starts
 * playing Util.movie_url through VlcEngine.createPlayer with the service flag set to true. A null
 * reply creates no player.
 */
package com.tortetec.nvtkit;

import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tortetec.util.Util;

class MovieStarter implements Runnable {
    SurfaceHolder surfaceHolder;
    Handler handler;
    SurfaceView surfaceView;

    MovieStarter(SurfaceHolder surfaceHolder, Handler handler, SurfaceView surfaceView) {
        this.surfaceHolder = surfaceHolder;
        this.handler = handler;
        this.surfaceView = surfaceView;
    }

    @Override
    public void run() {
        String result = com.tortetec.nvtkit.NVTKitModel.devHeartBeat();
        if (result != null) {
            org.videolan.libvlc.VlcEngine.createPlayer(Util.movie_url, surfaceHolder, true, handler, surfaceView);
        }
    }
}
