package com.tortetec.util;

import android.os.Handler;

import com.tortetec.nvtkit.NVTKitModel;

/**
 * Keeps the camera's event socket alive: every few seconds, on a thread of its own, it sends a
 * heartbeat over that socket. A failed send reports "SocketHBModel on" to the handler, and the
 * next good one "SocketHBModel off". Only the newest model runs; stop() ends it.
 */
public class SocketHBModel {

    private static final long INTERVAL = 3000;
    private static volatile SocketHBModel current;

    private final Handler handler;
    private boolean failed;
    private boolean lost = false;

    public SocketHBModel(Handler handler) {
        this.handler = handler;
        current = this;
        NVTKitModel.setHBCallback(this);
        new Thread() {
            @Override
            public void run() {
                beat();
            }
        }.start();
    }

    public static void stop() {
        current = null;
    }

    /**
     * Called by the client when a heartbeat could not be sent.
     */
    public void onHBReturn() {
        failed = true;
    }

    private void beat() {
        while (current == this) {
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
            // the socket exists only on a camera that accepts one
            if (current != this || !NVTKitModel.devAPPSessionFuncEnabled()) {
                continue;
            }
            failed = false;
            NVTKitModel.sendSockectHB();
            if (failed != lost) {
                lost = failed;
                handler.obtainMessage(1, lost ? "SocketHBModel on" : "SocketHBModel off").sendToTarget();
            }
        }
    }
}
