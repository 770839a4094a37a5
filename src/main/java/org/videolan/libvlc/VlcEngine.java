/*
 * Keeps one process-wide libVLC player in static fields and drives it for a host activity.
 * createPlayer tears down any previous player, builds a LibVLC instance with fixed options,
 * attaches video output to the given SurfaceView and starts playback, while player events reach
 * the handler through MyPlayerListener. setSize and resetSize fit the video into the window and
 * pass the result to the context, which must be an Activity implementing VideoInterface. The
 * constructor must run first to set that context.
 */
package org.videolan.libvlc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tortetec.nvtkit.NvtKitClient;
import com.tortetec.util.Util;

import java.util.ArrayList;

public class VlcEngine {

    public static final String TAG = "VideoEngine";
    static MediaPlayer mMediaPlayer = null;
    static Handler videoHandler;
    public static boolean isPlay = false;
    private static String media;
    private static LibVLC libvlc;
    private static SurfaceHolder holder;
    /**
     * Read only in createPlayer as --network-caching, so a new value takes effect with the next
     * player.
     */
    private static int network_cache = 300;
    private static SurfaceView mSurface;
    static int mVideoWidth;
    static int mVideoHeight;
    /**
     * Display mode: 0 fits the video inside the window keeping its aspect ratio, 1 fills the whole
     * window, and any other value logs and behaves like 1.
     */
    private static int currentSize = 0;
    /**
     * Static, so the most recently constructed instance supplies the context that setSize and
     * resetSize cast.
     */
    private static Context mContext;

    public VlcEngine(Context context){
        mContext = context;
    }
    /**
     * releasePlayer runs first so at most one player and LibVLC exist, and videoHandler is
     * replaced before the new listener can fire.
     */
    public static void createPlayer(String mediaPath, SurfaceHolder surfaceHolder, boolean startService, Handler handler,SurfaceView surfaceView) {
        releasePlayer();
        isPlay = false;
        videoHandler = handler;
        if (startService) {
            NvtKitClient.startService();
            isPlay = true;
        }
        holder = surfaceHolder;
        media = mediaPath;
        try {
            // Create a new media player
            ArrayList<String> options = new ArrayList<String>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv"); // verbosity
            options.add("--network-caching=" + network_cache);
            options.add("--clock-jitter=0");
            Log.e("options", options.toString());
            libvlc = new LibVLC(options);
            holder.setKeepScreenOn(true);
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);
            // Seting up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.addCallback(mIVLCVoutCallback);
            vout.attachViews();
            Media m;
            // A string containing "://" is parsed as a URI with a scheme, and anything else is
            // opened as a file path.
            if(Util.isContainExactWord(media,"://")){
                m = new Media(libvlc, Uri.parse(media));
            }else{
                 m = new Media(libvlc, media);
            }
            mMediaPlayer.setMedia(m);
            // The player holds its own reference to the media after setMedia, so the local one is
            // released right away.
            m.release();

            mMediaPlayer.play();
        } catch (Exception e) {
            // No player plays, so isPlay is cleared and the watchdog ends.
            Log.e(TAG, "createPlayer failed", e);
            isPlay = false;
        }
    }



    public static boolean isPlay() {
        return isPlay;
    }

    public LibVLC getVlc() {
        return libvlc;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * A null libvlc marks that no player exists. Playback stops and output is detached before the
     * player is released, and the player is released before the LibVLC it was built from. Zeroed
     * sizes make setSize and resetSize return early until a new size arrives.
     */
    public static void releasePlayer() {
        if (libvlc == null)
            return;
        mMediaPlayer.stop();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(mIVLCVoutCallback);
        vout.detachViews();
        mMediaPlayer.release();
        mMediaPlayer = null;
        holder = null;
        libvlc.release();
        libvlc = null;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    public static void setNetwork_cache(int cache) {
        network_cache = cache;
    }

    public static int getNetwork_cache() {
        return network_cache;
    }

    private static IVLCVout.Callback mIVLCVoutCallback = new VlcVoutCallback();
    private static MediaPlayer.EventListener mPlayerListener = new MyPlayerListener();


    /**
     * Stores the video size and, unless the size is degenerate (a product of at most 1, e.g. 0x0),
     * computes the on-screen size. Example in mode 0: a 1920x1080 window and 640x480 video give an
     * aspect of 1.333; 1920/1080 = 1.778 is wider, so w = 1080 * 1.333 = 1440 and the view becomes
     * 1440x1080.
     */
    protected static void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        // get screen size
        int w = ((Activity) mContext).getWindow().getDecorView().getWidth();
        int h = ((Activity) mContext).getWindow().getDecorView().getHeight();
        Log.e(TAG, "w = " + w + " , h = " + h);
        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // E.g. a reported 1080x1920 while in landscape is swapped to 1920x1080.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;

        switch (currentSize) {
            case 0:
                // The window side that is relatively too long is shrunk; a window narrower than
                // the video keeps w and sets h = w / aspect.
                if ((float) w / h < videoAR)
                    h = (int) (w / videoAR);
                else
                    w = (int) (h * videoAR);
                break;
            case 1:
                break;
            default:
                Log.e(TAG, "wrong size , use fullscreen");
        }
        // set display size
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        ((VideoInterface) mContext).setSize(w, h);
    }

    /**
     * Repeats the fitting of setSize with the stored video size, so a mode change applies without
     * a new size from the player.
     */
    protected static void resetSize() {
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        // get screen size
        int w = ((Activity) mContext).getWindow().getDecorView().getWidth();
        int h = ((Activity) mContext).getWindow().getDecorView().getHeight();

        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }
        float videoAR = (float) mVideoWidth / (float) mVideoHeight;

        switch (currentSize) {
            case 0:
                if ((float) w / h < videoAR)
                    h = (int) (w / videoAR);
                else
                    w = (int) (h * videoAR);
                break;
            case 1:
                break;
            default:
                Log.e(TAG, "wrong size , use fullscreen");
        }
        // set display size

        holder.setFixedSize(mVideoWidth, mVideoHeight);
        ((VideoInterface) mContext).setSize(w, h);
    }

    /**
     * The position is used directly as the display mode, and it is applied at once if a video size
     * is known.
     */
    public static void setVideoAspectRatio(int position) {
        currentSize = position;
        resetSize();
    }


    protected void setIsPlay(boolean playing) {
        isPlay = playing;
    }

    /**
     * Waits 60 ms, then sets isPlay according to whether the service is started again.
     */
    public static void getAlive(boolean startService) {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        isPlay = false;
        if (startService) {
            NvtKitClient.startService();
            isPlay = true;
        }
    }

    /**
     * Needs a live player from createPlayer, because mMediaPlayer is null before that and after
     * releasePlayer.
     */
    public static void restartPlayer() {
        mMediaPlayer.stop();
        mMediaPlayer.play();
    }
}
