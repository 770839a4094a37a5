/*
 * Forwards event types 265 and 268 to VlcEngine.videoHandler as message what 1 with the type as
 * obj, and ignores all others. This needs createPlayer to have set the shared player and handler
 * first.
 */
package org.videolan.libvlc;

import android.os.Message;

class MyPlayerListener implements MediaPlayer.EventListener {

    @Override
    public void onEvent(MediaPlayer.Event event) {

        switch (event.type) {
            case 265:
                // Rewinding before notifying means the handler sees a player already back at its
                // start.
                VlcEngine.mMediaPlayer.setPosition(0.0f);
                Message message_finish = VlcEngine.videoHandler.obtainMessage(1, 265);
                VlcEngine.videoHandler.sendMessage(message_finish);
                break;
            case 268:
                Message message = VlcEngine.videoHandler.obtainMessage(1, 268);
                VlcEngine.videoHandler.sendMessage(message);
                break;
            default:
                break;
        }
    }
}
