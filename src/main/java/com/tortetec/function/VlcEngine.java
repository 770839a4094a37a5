/*
 * Wraps a single process-wide LibVLC player that draws a file path or a stream URL onto a
 * SurfaceView. All player state sits in static fields, so the constructor only records the Context
 * that later resizing uses. createPlayer always releases any earlier player through releasePlayer
 * before it builds a new LibVLC with the current network_cache, so setNetwork_cache only changes
 * the next player created. setSize and resetSize fit the video to the window according to
 * currentSize, which setVideoAspectRatio changes. Both need a holder from an earlier createPlayer,
 * and a Context that is an Activity implementing VideoInterface.
 */
package com.tortetec.function;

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

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VideoInterface;

public class VlcEngine {
    public final static String TAG = "VideoEngine";

    private static SurfaceView mSurface;

    private static SurfaceHolder holder;

    private static LibVLC libvlc;

    private static int mVideoWidth;

    private static int mVideoHeight;

    private static MediaPlayer mMediaPlayer = null;

    private static String media;

    public static boolean isPlay = false;

    private static Context mContext;
    /**
     * Milliseconds handed to LibVLC as --network-caching, read only when createPlayer builds its
     * option list.
     */
    private static int network_cache = 300;//default value is 300ms

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Although this is called through an instance, it overwrites the static mContext shared by
     * every VlcEngine, so the engine built last decides which Activity setSize and resetSize cast
     * and resize.
     */
    public VlcEngine(Context context) {
        mContext = context;
    }

    private static Handler videoHandler;

    /**
     * The 60 ms sleep blocks the calling thread before isPlay changes. isPlay ends true only when
     * the media service is started here; otherwise it is cleared. An interrupt is printed and the
     * rest still runs.
     */
    public static void getAlive(boolean withStartStopMediaService) {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        isPlay = false;
        if (withStartStopMediaService) {
            NvtKitClient.startService();
            isPlay = true;
        }
    }

    /**
     * releasePlayer runs first, so only one LibVLC and MediaPlayer pair is live at a time. Any
     * exception while building or starting the player is logged and clears isPlay, so a failure
     * leaves playback not started and isPlay false.
     */
    public static void createPlayer(String mediaPath, SurfaceHolder surfaceHolder, boolean withStartStopMediaService, Handler handler, SurfaceView surface) {
        releasePlayer();
        isPlay = false;
        videoHandler = handler;
        if (withStartStopMediaService) {
            NvtKitClient.startService();
            isPlay = true;
        }
        try {
            holder = surfaceHolder;
            media = mediaPath;
            ArrayList<String> options = new ArrayList<String>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv"); // verbosity
            // The list is rebuilt on every call, so a new network_cache takes effect here; with
            // the default value the option reads --network-caching=300.
            options.add("--network-caching=" + network_cache);
            options.add("--clock-jitter=0");
            Log.e("options", options.toString());
            libvlc = new LibVLC(options);

            holder.setKeepScreenOn(true);
            mMediaPlayer = new MediaPlayer(libvlc);
            IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(surface);
            vout.attachViews();
            Media m;
            if (Util.isContainExactWord(media, "://")) {
                m = new Media(libvlc, Uri.parse(media));//for streaming
            } else {
                m = new Media(libvlc, media);
            }

            mMediaPlayer.setMedia(m);
            m.release();
            mMediaPlayer.play();
        } catch (Exception e) {
            Log.e(TAG, "createPlayer failed", e);
            isPlay = false;
        }
    }

    /**
     * Guarded by libvlc, which createPlayer sets and this method nulls, so a second call returns
     * at once. The MediaPlayer is stopped, detached, released and dropped, so getMediaPlayer
     * returns null until the next createPlayer. Zeroing the size makes resetSize return early
     * until a real size arrives.
     */
    public static void releasePlayer() {
        if (libvlc == null)
            return;
        mMediaPlayer.stop();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.detachViews();
        mMediaPlayer.release();
        mMediaPlayer = null;
        holder = null;
        libvlc.release();
        libvlc = null;

        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Stores the video size even when it is unusable. A product of 0 or 1, for an unknown size,
     * stops before any view is touched.
     */
    protected static void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // sanity check
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        int w = ((Activity) mContext).getWindow().getDecorView().getWidth();
        int h = ((Activity) mContext).getWindow().getDecorView().getHeight();
        Log.e(TAG, "w = " + w + " , h = " + h);

        // swap the values so they match the current orientation
        boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Example: a 1920x1080 reading while the configuration says portrait becomes w=1080,
        // h=1920.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        // currentSize 0 keeps the aspect ratio and 1 keeps the full window. Any other value is
        // logged and handled like 1.
        switch (currentSize) {
            case 0:
                // keep the video aspect ratio
                float videoAR = (float) mVideoWidth / (float) mVideoHeight;
                float screenAR = (float) w / (float) h;

                // Example: a 1280x720 video (ratio 1.778) in a 1080x1920 portrait window gives
                // screenAR 0.5625, so h becomes 1080/1.778, about 607, and w stays 1080.
                if (screenAR < videoAR)
                    h = (int) (w / videoAR);
                else
                    w = (int) (h * videoAR);
                break;
            case 1:
                // fill the whole surface
                break;
            default:
                Log.e(TAG, "wrong size , use fullscreen");
                break;
        }
        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        // set display size
        ((VideoInterface) mContext).setSize(w, h);
    }

    /**
     * Same fit as setSize, but it reuses the stored video size, so it only acts once a real size
     * has been recorded.
     */
    protected static void resetSize() {
        // sanity check
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        int w = ((Activity) mContext).getWindow().getDecorView().getWidth();
        int h = ((Activity) mContext).getWindow().getDecorView().getHeight();

        // swap the values so they match the current orientation
        boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Same orientation swap as in setSize; for example, 1920x1080 in portrait becomes w=1080,
        // h=1920.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        switch (currentSize) {
            case 0:
                // keep the video aspect ratio
                float videoAR = (float) mVideoWidth / (float) mVideoHeight;
                float screenAR = (float) w / (float) h;

                if (screenAR < videoAR)
                    h = (int) (w / videoAR);
                else
                    w = (int) (h * videoAR);
                break;
            case 1:
                // fill the whole surface
                break;
            default:
                Log.e(TAG, "wrong size , use fullscreen");
                break;
        }
        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        // set display size
        ((VideoInterface) mContext).setSize(w, h);
    }

    /**
     * 设置是否正在播放
     *
     * @param playing
     */
    protected void setIsPlay(boolean playing) {
        isPlay = playing;
    }

    /**
     * Restarts the current media from a stop; mMediaPlayer must already exist or this throws
     * NullPointerException.
     */
    public static void restartPlayer() {
        mMediaPlayer.stop();
        mMediaPlayer.play();
    }

    public static boolean isPlay() {
        return isPlay;
    }

    public static void setNetwork_cache(int networkCache) {
        network_cache = networkCache;
    }

    public static int getNetwork_cache() {
        return network_cache;
    }

    public LibVLC getVlc() {
        return libvlc;
    }

    // adjust the size
    private static int currentSize = 0;

    /**
     * The mode is stored before resizing so that resetSize reads the new value; with no known
     * video size, the mode is only stored.
     */
    public static void setVideoAspectRatio(int type) {
        currentSize = type;
        resetSize();
    }
}
