/*
 * Static facade over NvtKitClient for the camera device. Most methods forward one call and return
 * its raw reply string, map or result unchanged. The constructor blocks until ModelInitializer
 * finishes on its own thread, and the static state value gates the live-view and photo playback
 * starters. All video methods share one static VlcEngine. The videoPlayFor methods create or reuse
 * it, later video calls act on its MediaPlayer, and releaseNVTKitModel drops it so the next start
 * builds a fresh one.
 */
package com.tortetec.nvtkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import java.util.Map;
import java.util.TreeMap;

import org.videolan.libvlc.VideoInterface;
import org.videolan.libvlc.VlcEngine;

public class NVTKitModel {
    /**
     * Values to pass to changeMode.
     */
    public static final int MODE_PHOTO = 0x00;
    public static final int MODE_MOVIE = 0x01;
    public static final int MODE_PLAYBACK = 0x02;

    /**
     * Possible values of state, returned by getInitState. Photo and live-view playback start only
     * on INIT_SUCCESS or INIT_FAIL_CONNECTION_FAIL.
     */
    public static final int INIT_SUCCESS = 0x00;
    public static final int INIT_FAIL_CONNECTION_FAIL = 0x01;
    public static final int INIT_FAIL_BAD_COMMAND = 0x02;
    public static final int INIT_FAIL_UNKNOWN_DEVICE = 0x03;

    Context mContext;
    private static VlcEngine mVlcEngine;
    static String TAG = "NVTKitModel";
    private static String sdk_version = "1.4.1";
    /**
     * These flags are package-private and start false; devAPPSessionFuncEnabled and
     * qryDeviceCapForSocketHB only read them.
     */
    static boolean isTvFormat = false;
    static boolean isSupGsensor = false;
    static boolean isHeartbeatAble = false;
    static boolean isSocketHeartbeatAble = false;
    private static boolean isValid = true;
    public static boolean isHeartbeat = true;
    /**
     * Starts at 1, which equals INIT_FAIL_CONNECTION_FAIL, so the playback starters already pass
     * their gate before anything else changes state.
     */
    static int state = INIT_FAIL_CONNECTION_FAIL;


    /**
     * Starts ModelInitializer on a new thread and joins it, so the constructor returns only after
     * that work ends. An interrupt while waiting is printed, and the constructor returns without
     * waiting further.
     */
    public NVTKitModel(Context context) {
        mContext = context;
        Thread t = new Thread(new ModelInitializer(this));
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static int getInitState() {
        return state;
    }

    public static String getVersion() {
        return sdk_version;
    }

    /**
     * Kept so that resetWifiEventListener can reinstall the same handler after
     * removeWifiEventListener has stopped listening.
     */
    static Handler eventHandler;

    public static void removeWifiEventListener() {
        Log.e("WifiEvent", "remove eventHandler");
        NvtKitClient.stopListening();
    }

    public static void setWifiEventListener(Handler handler) {
        Log.e("WifiEvent", "set eventHandler");
        eventHandler = handler;
        NvtKitClient.setHandler(handler);
        NvtKitClient.startListening();
    }

    public static void resetWifiEventListener() {
        Log.e("WifiEvent", "reset eventHandler");
        NvtKitClient.setHandler(eventHandler);
        NvtKitClient.startListening();
    }

    /**
     * Only logs and makes no NvtKitClient call; removeWifiEventListener or closeNotifySocket are
     * the ones that stop listening.
     */
    public static void stopWifiEventListener() {
        Log.e("WifiEvent", "stop eventHandler");
    }

    public static boolean devAPPSessionFuncEnabled() {
        return isSocketHeartbeatAble;
    }

    public static String devAPPSessionOpen() {
        return NvtKitClient.sendCmd3035();
    }

    public static String devAPPSessionClose() {
        return NvtKitClient.sendCmd3036();
    }

    /**
     * True only when the raw heartbeat reply is exactly "-22". If devHeartBeat returns null,
     * calling equals on it throws NullPointerException.
     */
    public static boolean devAPPSessionQryIsClosed() {
        return devHeartBeat().equals("-22");
    }

    public static String devHeartBeat() {
        return NvtKitClient.getCmd3016Status();
    }

    public static String devSaveAllSettings() {
        return NvtKitClient.sendCmd3021();
    }

    public static String devSysReset() {
        return NvtKitClient.sendCmd3011();
    }

    public static String devFormatStorage(String storage) {
        return NvtKitClient.sendCmd3010(storage);
    }

    /**
     * 接收事件
     */
    public static void initNotifySocket() {
        NvtKitClient.startListening();
    }

    /**
     * 不想接收事件, 可以使用此API
     */
    public static void closeNotifySocket() {
        NvtKitClient.stopListening();
    }

    /**
     * Start and stop share sendCmd2001, sending "1" here and "0" in recordStop.
     */
    public static String recordStart() {
        return NvtKitClient.sendCmd2001("1");
    }

    public static String recordStop() {
        return NvtKitClient.sendCmd2001("0");
    }

    public static String qryRecTime() {
        return NvtKitClient.getCmd2016Value();
    }

    public static String devQryFWUploadURL() {
        return NvtKitClient.getCmd3026String();
    }

    public static String netSetSSID(String ssid) {
        return NvtKitClient.sendCmd3003(ssid);
    }

    public static String netSetPassword(String password) {
        return NvtKitClient.sendCmd3004(password);
    }

    public static String devExeFWUpdate() {
        return NvtKitClient.sendCmd3013();
    }

    /**
     * The mode is passed on without any range check, so callers should use MODE_PHOTO, MODE_MOVIE
     * or MODE_PLAYBACK.
     */
    public static String changeMode(int mode) {
        /**
         * 0:照片 1:動態 2:播放
         */
        return NvtKitClient.sendCmd3001(mode);
    }

    public static String qryMode() {
        return NvtKitClient.getCmd3037Value();
    }

    public static String setMovieGSensorSens(String sensitivity) {
        return NvtKitClient.sendCmd2011(sensitivity);
    }

    public static String setMovieRecOnConnect(boolean enable) {
        return NvtKitClient.setCmd2012(enable);
    }

    public static String setTVFormat(String format) {
        return NvtKitClient.sendCmd3009(format);
    }

    public static String setPowerOffTime(String time) {
        return NvtKitClient.sendCmd3007(time);
    }

    public static String setDeviceLanguage(String language) {
        return NvtKitClient.sendCmd3008(language);
    }

    public static String setPhotoSize(String size) {
        return NvtKitClient.sendCmd1002(size);
    }


    public static String setMovieEV(String ev) {
        return NvtKitClient.sendCmd2005(ev);
    }

    public static String setMovieDTOSD(boolean enable) {
        return NvtKitClient.setCmd2008(enable);
    }

    public static String setMovieRecordSize(String size) {
        return NvtKitClient.sendCmd2002(size);
    }

    public static String setMovieWDR(boolean enable) {
        return NvtKitClient.setCmd2004(enable);
    }

    public static String setMovieMotionDet(boolean enable) {
        return NvtKitClient.setCmd2006(enable);
    }

    public static String setMovieAudio(boolean enable) {
        return NvtKitClient.setCmd2007(enable);
    }

    public static String setMovieCyclicRec(String rec) {
        return NvtKitClient.sendCmd2003(rec);
    }

    public static String takePictureOnRecord() {
        return NvtKitClient.sendCmd2017();
    }

    public static String setMovieTime(String hour, String minute, String sec) {
        return NvtKitClient.sendCmd3006(hour, minute, sec);
    }

    public static String setMovieDate(String year, String month, String day) {
        return NvtKitClient.sendCmd3005(year, month, day);
    }

    /**
     * The URL is rebuilt from Util.getDeciceIP on every call, so it always targets the current
     * device address.
     */
    public static String autoTestDone() {
        return NvtKitClient.fetchUrlWithTimeout("http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=3034&par=0");
    }

    public static void netReConnect() {
        NvtKitClient.sendCmd3018();
    }

    public static String netRemoveLast() {
        return NvtKitClient.sendCmd3023();
    }

    /**
     * True when no engine has been created, or its MediaPlayer is not there yet or was released.
     */
    public static boolean isVideoEngineNull() {
        return mVlcEngine == null || mVlcEngine.getMediaPlayer() == null;
    }

    /**
     * 獲取電量
     */
    public static String qryBatteryStatus() {
        return NvtKitClient.getCmd3019Value();
    }

    public static boolean qryDeviceCapForSocketHB() {
        return isHeartbeatAble;
    }

    public static String qryDeviceCapForTVOut() {
        return NvtKitClient.getCmd3022Value();
    }

    public static ParseResult qryDeviceRecSizeList() {

        return NvtKitClient.getRecSizeList();
    }

    public static String qryDiskSpace() {
        return NvtKitClient.getCmd3017Value();
    }

    public static Map get_liveView_FMT() {
        return NvtKitClient.getLiveViewLinks();

    }

    public static String delFileFromUrl(String url) {
        return NvtKitClient.sendCmd4003(url);

    }

    public static String getFileInfoFromUrl(String url) {

        return NvtKitClient.sendCmd4005(url);
    }

    public static TreeMap qryMenuItemList() {
        return NvtKitClient.getMenuList();
    }

    public static Map qryDeviceStatus() {
        return NvtKitClient.getDeviceStatus();
    }

    public static String qryCardStatus() {
        return NvtKitClient.getCmd3024Value();
    }

    public static String qryFWVersion() {
        return NvtKitClient.getCmd3012String();

    }

    public static Map qrySSID() {
        return NvtKitClient.getWifiSettings();
    }

    public static String qryStatus() {
        return NvtKitClient.getCmd3002();
    }

    /**
     * Always replaces the shared engine with a new one for this Context. It then starts playback
     * on the calling thread, with no heartbeat or init-state check.
     */
    public static void videoPlayForFile(String file_url, Context context, VideoInterface videoInterface, Handler handler, SurfaceHolder sh, SurfaceView surface) {
        mVlcEngine = new VlcEngine(context);
        mVlcEngine.createPlayer(file_url, sh, false, handler, surface);
    }

    /**
     * Both cache accessors call static VlcEngine methods, so they work even before any engine
     * has been created.
     */
    public static void setNetwork_cache(int networkCache) {
        mVlcEngine.setNetwork_cache(networkCache);
    }

    public static int getNetwork_cache() {
        return mVlcEngine.getNetwork_cache();
    }

    /**
     * The first call has no engine, so one is created and PhotoStarter runs on a new thread, where
     * playback waits on a non-null heartbeat. Later calls stop the current MediaPlayer, if any,
     * and call createPlayer on the caller's thread without that heartbeat check. Any other init
     * state does nothing.
     */
    public static void videoPlayForPhotoCapture(Context context, VideoInterface videoInterface, Handler handler, SurfaceHolder sh, SurfaceView surface) {
        if (state == INIT_SUCCESS || state == INIT_FAIL_CONNECTION_FAIL) {
            if (mVlcEngine == null) {
                mVlcEngine = new VlcEngine(context);
                Thread t = new Thread(new PhotoStarter(sh, handler, surface));
                t.start();

            } else {
                if (mVlcEngine.getMediaPlayer() != null) {
                    mVlcEngine.getMediaPlayer().stop();
                }
                mVlcEngine.createPlayer(Util.photo_url, sh, false, handler, surface);
            }
        }
    }

    /**
     * Follows the same pattern as photo capture, with MovieStarter on the first call. Later calls
     * stop the player, call getAlive(true) and then createPlayer with the service flag true, all
     * on the caller's thread.
     */
    public static void videoPlayForLiveView(Context context, VideoInterface videoInterface, Handler handler, SurfaceHolder sh, SurfaceView surface) {
        if (state == INIT_SUCCESS || state == INIT_FAIL_CONNECTION_FAIL) {
            if (mVlcEngine == null) {
                mVlcEngine = new VlcEngine(context);
                Thread t = new Thread(new MovieStarter(sh, handler, surface));
                t.start();

            } else {
                if (mVlcEngine.getMediaPlayer() != null) {
                    mVlcEngine.getMediaPlayer().stop();
                }
                mVlcEngine.getAlive(true);
                mVlcEngine.createPlayer(Util.movie_url, sh, true, handler, surface);
            }
        }
    }

    /**
     * The int goes to setRate, so only whole-number rates such as 1 or 2 can be requested here.
     */
    public static void videoSetSpeed(int speed) {
        if (mVlcEngine != null && mVlcEngine.getMediaPlayer() != null) {
            mVlcEngine.getMediaPlayer().setRate(speed);
        }
    }

    /**
     * Checks for an engine and its MediaPlayer before stopping. With an engine it also clears the
     * static VlcEngine.isPlay flag, so isPlay reads false afterwards.
     */
    public static void videoStop() {
        if (mVlcEngine != null) {
            if (mVlcEngine.getMediaPlayer() != null) {
                mVlcEngine.getMediaPlayer().stop();
            }
            VlcEngine.isPlay = false;
        }
    }

    /**
     * Stop and resume check both the engine and its MediaPlayer.
     */
    public static void videoStopPlay() {
        if (mVlcEngine != null && mVlcEngine.getMediaPlayer() != null) {
            mVlcEngine.getMediaPlayer().stop();
        }
    }

    public static void videoResumePlay() {
        if (mVlcEngine != null && mVlcEngine.getMediaPlayer() != null) {
            mVlcEngine.getMediaPlayer().play();
        }
    }

    /**
     * Returns -1 when no engine or no player exists; otherwise it returns the player's current
     * time widened to float. videoQryLenth does the same for the length.
     */
    public static float videoQryCurtime() {
        return mVlcEngine != null && mVlcEngine.getMediaPlayer() != null ? mVlcEngine.getMediaPlayer().getTime() : -1;
    }

    public static float videoQryLenth() {
        return mVlcEngine != null && mVlcEngine.getMediaPlayer() != null ? mVlcEngine.getMediaPlayer().getLength() : -1;
    }

    public static boolean videoQryisPlaying() {
        return mVlcEngine != null && mVlcEngine.getMediaPlayer() != null && mVlcEngine.getMediaPlayer().isPlaying();
    }

    public static void videoPause() {
        if (mVlcEngine != null && mVlcEngine.getMediaPlayer() != null) {
            mVlcEngine.getMediaPlayer().pause();
        }
    }

    /**
     * The value is a time for MediaPlayer.setTime, not a fraction of the length.
     */
    public static void videoSetPosition(long position) {
        if (mVlcEngine != null && mVlcEngine.getMediaPlayer() != null) {
            mVlcEngine.getMediaPlayer().setTime(position);
        }
    }

    public static void setVideoBrokenMapTolerate(int toleranceLevel) {
        NvtKitClient.setShiftOffset(toleranceLevel);
    }

    public static Map takePhoto() {
        return NvtKitClient.takePhoto();
    }

    public static void setHBCallback(SocketHBModel hb) {
        NvtKitClient.setHeartbeatModel(hb);
    }

    public static void sendSockectHB() {
        NvtKitClient.sendHeartbeat();
    }

    /**
     * Releases the player and clears the engine, so the next photo or live-view start goes back
     * through its starter thread. With no engine it does not throw, since releasePlayer is static.
     */
    public static void releaseNVTKitModel() {
        mVlcEngine.releasePlayer();
        mVlcEngine = null;
    }

    public static Bitmap getThumbnailImageFromURL(String file_url) {
        return NvtKitClient.getThumbnailImageFromURL(file_url);
    }

    public static Bitmap getScreenImageFromURL(String file_url) {
        return NvtKitClient.getScreenImageFromURL(file_url);
    }

    public static String delAllDeviceFile() {
        return NvtKitClient.sendCmd4004();

    }

    /**
     * Works without an engine too, since VlcEngine.setVideoAspectRatio is static; the number is
     * passed on unchanged.
     */
    public static void setVideoAspectRatio(int aspectMode) {
        mVlcEngine.setVideoAspectRatio(aspectMode);
    }


    public static ParseResult getFileList() {
        return NvtKitClient.getCmd3015Result();

    }

    public static void setWificmdTimeout(int timeoutMillis) {
        NvtKitClient.setTimeout(timeoutMillis);
    }

    public static String qryMaxRecSec() {
        return NvtKitClient.getCmd2009Value();
    }

    public static String qryMaxPhotoNum() {
        return NvtKitClient.getCmd1003Value();
    }

    /**
     * Sends any complete URL through the same timed fetch that autoTestDone uses, so the caller
     * builds the whole command URL.
     */
    public static String customFunctionForCommand(String url) {
        return NvtKitClient.fetchUrlWithTimeout(url);
    }

    public static String set_station_mode(boolean enable) {
       return NvtKitClient.setCmd3033(enable);
    }

    public static  String send_hotspot_ssid_pwd(String SSID , String PWD){
        return NvtKitClient.sendCmd3032(SSID,PWD);
    }
}
