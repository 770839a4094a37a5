/*
 * Runs a camera's live video over Wi‑Fi and drives its recording, photo capture, mode switching
 * and exposure from one screen. onCreate checks the connection and the SD card on a worker thread.
 * onResume then calls onResumeTask, which waits for that check, opens a session, runs
 * checkDeviceStatus and starts the live view; when the phone is the hotspot, it first finds the
 * camera by a saved MAC. Events sent by the camera arrive as strings in eventHandler, which mostly
 * replays the same button handlers a user would tap. Blocking camera calls mostly run on new
 * threads and hand UI work back through runOnUiThread, so flags such as mode, isRecording,
 * isInitiating and hasDestroyed are shared across threads.
 */
package com.tortetec.example;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.ad.DiscoveryActivity;
import com.tortetec.function.NVTKitModel;
import com.tortetec.util.ClientScanResult;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.ParseResult;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.VideoInterface;

/**
 * The live view calls get this activity as their VideoInterface, and the player reports the video
 * size back through setSize.
 */
public class VideoActivity extends Activity implements VideoInterface {
    /**
     * onActivityResult finishes this activity whenever LocalFilesActivity returns under this code,
     * whatever its result.
     */
    private static final int REQUEST_LOCAL_MEDIA = 1;
    /**
     * The three sound ids are the keys of spMap; playSound must get one of them.
     */
    private static final int SOUND_BEGIN_REC = 1;
    private static final int SOUND_END_REC = 2;
    private static final int SOUND_TAKE_PHOTO = 3;
    public static final String TAG = "VideoActivity";
    // Data or Event
    private Map deviceStatusMap;
    /**
     * This list and movie_res_infoList are parallel: entry i of the index list names the
     * resolution whose label is entry i of the info list.
     */
    private ArrayList<String> movie_res_indexList;
    /**
     * Both lists are replaced only when the device returns a non-empty index list, so a failed
     * query keeps the previous values.
     */
    private ArrayList<String> movie_res_infoList;
    /**
     * Seconds string as reported by qryMaxRecSec; kept across failed queries and formatted as
     * hh:mm:ss for display in checkDeviceStatus.
     */
    private String max_rec_time;

    /**
     * Free photo count as a string, shown in photo mode; refreshed by checkDeviceStatus and by
     * each capture's FREEPICNUM reply.
     */
    private String free_capture_num;
    /**
     * Reports whether Wi‑Fi is on and the hotspot state, gives the device MAC, and scans hotspot
     * clients for the camera.
     */
    private WifiAPUtil mWifiAPUtil;

    /**
     * Set once in onCreate. When it is false, the lifecycle methods skip all camera calls, and the
     * panels were never set up, so the widget fields stay null.
     */
    private boolean isWiFiConnected = true;

    // Boolean
    private boolean isHeartbeat = false;
    /**
     * Written from worker threads in onResumeTask and changeMode and read on the UI thread when
     * choosing the player, the icons and the status fields.
     */
    private int mode = NVTKitModel.MODE_MOVIE;// 0: PHOTO 1:MOVIE
    /**
     * Mirrors the camera's state: it comes from status key "2016", from record acks and from event
     * "1". While it is true, the mode button takes a photo and the EV, menu and album actions are
     * refused.
     */
    private boolean isRecording = false;
    /**
     * Flipped by each tap that reaches onTouchEvent; true means the top panel is hidden.
     */
    private boolean hidePanel = true;
    /**
     * True while the EV seek bar is hidden; the EV button and every screen tap update it along
     * with the bar and the button icon.
     */
    private boolean hideEV = true;
    /**
     * Static, so other classes can read it without an instance; it is true from onCreate until
     * onDestroy.
     */
    public static boolean isAlive = false;

    // flags controlling when dialogs are shown
    private boolean isProcessing = false;
    /**
     * True while loadingDialog is up. setLoading checks it so only one dialog is shown, and the
     * timeout checks it so a dialog that is already gone is not reported.
     */
    private boolean isLoading = false;
    /**
     * Set in onDestroy. It ends the waiting loop in onResumeTask, stops the delayed battery query
     * and keeps dialogs from being shown on a finished window.
     */
    private boolean hasDestroyed = false;
    private boolean isInitiating = false;
    /**
     * Stays false until checkSDCard reads exactly "1". While it is false, the record, mode and EV
     * buttons open the SD card dialog instead of acting.
     */
    private boolean hasSDCard = false;

    // Handeler
    private Handler videoHandler = new Handler();

    // Widgets
    private RelativeLayout layout_blank;
    /**
     * Taken from mSurface in onResumeTask; setSize fixes its buffer size to the video size.
     */
    private SurfaceHolder holder;
    private TextView resTextView;
    private TextView recordTimeTextView;
    /**
     * The blinking recording indicator; it is assigned only inside checkDeviceStatus's final UI
     * update.
     */
    private ImageView image_record;
    private SurfaceView mSurface;
    /**
     * Holds whichever dialog was built last, by onCreate, showRestartDialog, showShutDownDialog or
     * setProcessing; setProcessing(false) dismisses whatever it refers to.
     */
    private Dialog psDialog;
    /**
     * Its progress runs opposite to EV: the EV sent is getMax() minus the progress.
     */
    private SeekBar seekBar_MovieEV;
    private ImageView button_album;
    private ImageView button_MovieEV;
    private ImageView button_record;
    private ImageView button_changeMode;
    private ImageView imageView_battery;

    // Menu
    private View button_menu;
    // top panel
    private RelativeLayout movie_topPanel;

    // progress dialog
    private ProgressDialog loadingDialog;

    /**
     * Created on the main thread, so messages from the Wi‑Fi event listener and SocketHBModel are
     * handled there. A text containing "&" is a command ack shaped "code&argument"; the other
     * texts are plain event codes.
     */
    private Handler eventHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {

            // msg.obj must be non-null; every branch below compares this string.
            String info = msg.obj.toString();

            Log.d(TAG, "handleMessage: " + info);
            // if camera wants to change mode, change app mode, too
            if (Util.isContainExactWord(info, "&")) {
                // For example "2&3" splits to {"2", "3"}: code 2 maps to index 1, which sets the
                // EV to "3".
                String eventParts[] = info.split("&");
                // Maps the ack code to an action from 0 to 4; -1 answers the camera with
                // autoTestDone.
                int index = -1;
                switch (eventParts[0]) {
                    case "2":// set EV ack
                        index = 1;
                        break;
                    case "6":// camera side takes a photo event ack
                        index = 4;
                        break;
                    case "3": // open menu after menu update command back
                        index = 2;
                        break;
                    case "1":// camera side change mode event ack
                        index = 0;
                        break;
                    case "5"://camera side starts / stops record event ack
                        index = 3;
                        break;
                    default: // autotest ack
                        index = -1;
                        break;
                }
                //begin process acks
                switch (index) {
                    // Codes "1" and "6" both press the mode button: while recording it takes a
                    // photo, otherwise it switches between movie and photo mode.
                    case 0:
                        button_changeMode.callOnClick();
                        break;
                    case 1:
                        // setEV sends the value on its own thread, so this handler returns at
                        // once.
                        setEV(eventParts[1]);
                        break;
                    case 2:
                        // callOnClick runs the listener on this main thread; the menu opens only
                        // when nothing is recording.
                        button_menu.callOnClick();
                        break;
                    case 3:
                        // Goes through the record button's checks: with no SD card it opens the
                        // dialog, otherwise it starts or stops recording in movie mode or captures
                        // in photo mode.
                        button_record.callOnClick();
                        break;
                    case 4:
                        button_changeMode.callOnClick();
                        break;
                    default:// for any other acks, send autotest ack back to the camera side
                        (new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sent from a new thread rather than from the main thread
                                        // that is handling this message.
                                        NVTKitModel.autoTestDone();
                                    }
                                }
                        )).start();
                        break;
                }
            } else if ("2".equals(info)) {//stop/start record on camera side
                // The plain event "2" toggles recording directly, without the record button's SD
                // card check and loading dialog.
                onRecordingVideoClick();
            } else if (Util.isContainExactWord(info, "qwer")) {
            } else if (Util.isContainExactWord(info, "SocketHBModel")) {
                // Heartbeat status texts show the loading dialog for "on" and hide it for "off".
                if (Util.isContainExactWord(info, "on")) {
                    setLoading(true);
                } else if (Util.isContainExactWord(info, "off")) {
                    setLoading(false);
                }
            } else if (info.equals(String.valueOf(6))) {//camera shuts down
                // Event "6": the camera has shut down, and confirming the dialog finishes the
                // activity.
                showShutDownDialog("Device is off. This app will be shut down");
            } else if (info.equals(String.valueOf(1))) {// auto start record on the camera
                // Event "1": the camera began recording by itself. The flag and UI change first,
                // then the live view restarts on a worker after a 300 ms pause.
                isRecording = true;
                setRecordUI();
                new Thread() {
                    public void run() {
                        try {
                            // Gives the camera time after the record switch before the player
                            // reconnects.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        NVTKitModel.videoPlayForLiveView(VideoActivity.this, VideoActivity.this, videoHandler, holder, mSurface);
                        NVTKitModel.autoTestDone();
                    }
                }.start();
                playSound(SOUND_BEGIN_REC);
                Toast.makeText(VideoActivity.this, "Start Recording...", Toast.LENGTH_SHORT).show();
                // setLoading(true) also arms the 8 s timeout. The dismissal posted below clears
                // isLoading after 2.5 s, so when that timeout fires it finds nothing loading and
                // stays quiet.
                setLoading(true);
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                setLoading(false);
                            }
                        }
                        , 2500);

            } else if (info.equals(String.valueOf(-9))
                    | info.equals(String.valueOf(7))
                    | info.equals(String.valueOf(2))
                    | info.equals(String.valueOf(-1001))
                    | info.equals(String.valueOf(-1002))) {
            } else if (info.equals(String.valueOf(8))) {
                //restart the live view when recording finishes
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Event "8" (recording finished): fetch the current live view links on a
                        // worker, then restart the player on the UI thread.
                        Map liveViewLinks = NVTKitModel.get_liveView_FMT();
                        if (liveViewLinks != null) {
                            if (liveViewLinks.get("MovieLiveViewLink") != null) {
                                // The photo link is read only when the movie link is present, and
                                // both go into Util's shared fields that the player calls use.
                                Util.movie_url = liveViewLinks.get("MovieLiveViewLink").toString();
                                Util.photo_url = liveViewLinks.get("PhotoLiveViewLink").toString();
                            }
                        }
                        // Unlike event "1", the player here is started from the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NVTKitModel.videoPlayForLiveView(VideoActivity.this, VideoActivity.this, videoHandler, holder, mSurface);
                            }
                        });
                    }
                });
                t.start();
            }

        }
    };

    /**
     * Offers a restart: confirming relaunches this activity with its original intent, which runs
     * the whole connect flow again.
     */
    private void showRestartDialog(String message) {
        psDialog = new AlertDialog.Builder(VideoActivity.this)
                .setTitle(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The intent is read before finish, and startActivity then opens a fresh
                        // instance.
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                }).create();
        // After onDestroy the window is gone, so the dialog is built but not shown.
        if (!hasDestroyed) {
            psDialog.show();
        }
    }

    /**
     * The dialog can't be cancelled, so its only way out is OK, which finishes the activity.
     */
    private void showShutDownDialog(String message) {
        psDialog = new AlertDialog.Builder(VideoActivity.this)
                .setTitle(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        if (!hasDestroyed) {
            psDialog.show();
        }
    }

    /**
     * Timeout generation counter: each setupTimeout increments it, and a posted timeout acts only
     * if no newer one was armed since.
     */
    private int timeoutIndex = 0;
    /**
     * Records when the latest timeout was armed.
     */
    private long lastTimeout = 0;

    // region Activity Life Cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating the layout here comes before every findViewById below and in onResumeTask.
        setContentView(R.layout.activity_video);
        // Fills spMap before any playSound call can look a sound up.
        initSound();
        isAlive = true;
        // wifi connection
        mWifiAPUtil = new WifiAPUtil(this);
        // With Wi‑Fi off, only the disconnection dialog appears. No panel is set up, and the false
        // isWiFiConnected makes onResume, onPause and onDestroy skip all camera calls.
        if (!mWifiAPUtil.isWiFiEnabled()) {
            isWiFiConnected = false;
            showDialogOnDisconnection();
        } else {

            isWiFiConnected = true;
            // Connecting blocks, so it runs off the main thread. isInitiating is set before the
            // worker starts and makes onResumeTask wait until the device check is done.
            isInitiating = true;
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onCreate: start");
                    // setLoading posts to the UI thread, so it may be called from this worker.
                    setLoading(true);
                    // Blocks until the connectivity check answers, which is why it runs off the
                    // main thread.
                    boolean connected = NVTKitModel.isConnected();
                    Log.d(TAG, "onCreate: connected: " + connected);
                    // isInitiating is cleared only on success, once the model has verified the
                    // device. After a failure onResumeTask's worker polls until the disconnection
                    // dialog's buttons end the activity.
                    if (connected) {
                        // Runs before isInitiating is cleared, so hasSDCard is known before
                        // onResumeTask's worker stops waiting.
                        checkSDCard();
                        Log.d(TAG, "onCreate: 0");
                        // A second model class from another package is built with this activity;
                        // the instance is not stored.
                        new com.tortetec.nvtkit.NVTKitModel(VideoActivity.this);
                        isInitiating = false;
                        Log.d(TAG, "onCreate: 1");

                    } else {
                        // Hides the loading dialog shown above before the disconnection dialog
                        // replaces it.
                        setLoading(false);

                        // The dialog must be built on the UI thread, not on this worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialogOnDisconnection();
                            }
                        });
                    }
                }
            };

            (new Thread(runnable)).start();

            Log.d(TAG, "onCreate: 2");

            // Gives psDialog a value before any setProcessing(false) dismisses it.
            psDialog = new ProgressDialog(this);

            layout_blank = findViewById(R.id.layout_blank);
            // Views are bound here on the main thread before onResume runs onResumeTask, which
            // hides seekBar_MovieEV straight away.
            initMovieLeftPanel();
            Log.d(TAG, "onCreate: 3");

            initMovieRightPanel();

            initMovieRightPanel();
            Log.d(TAG, "onCreate: 4");

            // Binds the top panel, resolution, record time and battery views that
            // checkDeviceStatus and setRecordUI write to.
            initMovieTopPanel();
            Log.d(TAG, "onCreate: 5");
            // This sets a new click listener on the album button, and a view keeps only one, so it
            // replaces the listener from initMovieRightPanel.
            initPhotoRightPanel();
        }
    }


    /**
     * Maps each sound id to its raw resource; it is filled once by initSound.
     */
    private HashMap<Integer, Integer> spMap;

    private void initSound() {
        spMap = new HashMap<>();
        spMap.put(SOUND_BEGIN_REC, R.raw.begin_record);
        spMap.put(SOUND_END_REC, R.raw.end_record);
        spMap.put(SOUND_TAKE_PHOTO, R.raw.take_photo);
    }

    /**
     * A new player is created for each call and released once it has played. An id missing from
     * spMap would unbox null and throw.
     */
    private void playSound(int sound) {
        final MediaPlayer mPlayer = MediaPlayer.create(this, spMap.get(sound));
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mPlayer.start();
    }

    /**
     * Blocking card query; it is called from worker threads, and the toast is posted back to the
     * UI thread.
     */
    private void checkSDCard() {

        String result = NVTKitModel.qryCardStatus();
        Log.d(TAG, "checkSDCard: " + result);
        // Only the exact reply "1" counts as a card; a null or any other reply leaves the controls
        // showing the SD card dialog.
        hasSDCard = "1".equals(result);

        if (!hasSDCard) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(VideoActivity.this, "SD card not inserted.", Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
    }

    /**
     * The formatted local time is split at the space, then at "-" and ":", which gives three
     * zero-padded date fields and three time fields for the two setter calls.
     */
    private void syncDateTime() throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String[] array = sdf.format(new Date()).split(" ");
        String date[] = array[0].split("-");
        String time[] = array[1].split(":");
        NVTKitModel.setMovieDate(date[0], date[1], date[2]);
        NVTKitModel.setMovieTime(time[0], time[1], time[2]);

    }

    /**
     * Not cancellable: the user must either quit or browse local media.
     */
    private void showDialogOnDisconnection() {

        (new AlertDialog.Builder(this))
                .setTitle("No WiFi connection")
                .setMessage("Please turn on WiFi in your camera and connect it with your phone.")
                .setCancelable(false)
                .setPositiveButton("QUIT", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("LOCAL MEDIA", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // When LocalFilesActivity returns, onActivityResult finishes this activity
                        // for REQUEST_LOCAL_MEDIA.
                        startActivityForResult(new Intent(VideoActivity.this, LocalFilesActivity.class), REQUEST_LOCAL_MEDIA);
                    }
                })
                .show();

    }


    /**
     * Gets only the touches that no child view consumed, so a tap on open screen toggles the
     * panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
                // Shows the panel for the current mode when it was hidden; hiding always clears
                // both.
                if (hidePanel) {
                    hidePanel = false;
                    if (mode == NVTKitModel.MODE_MOVIE) {
                        setMovieVisible(View.VISIBLE);
                    } else if (mode == NVTKitModel.MODE_PHOTO) {
                        setPhotoVisible(View.VISIBLE);
                    }
                } else {
                    hidePanel = true;
                    setMovieVisible(View.GONE);
                    setPhotoVisible(View.GONE);
                }
                // set ev panel disappear
                hideEV = true;
                seekBar_MovieEV.setVisibility(View.GONE);
                button_MovieEV.setImageResource(R.drawable.btn_exposure);
                break;
        }

        // The event is still passed to the superclass; this method only reacts to it.
        return super.onTouchEvent(event);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating the layout again makes new view objects, so every widget field is rebound
        // below before onResumeTask uses them.
        setContentView(R.layout.activity_video);

        layout_blank = findViewById(R.id.layout_blank);

        initMovieLeftPanel();

        initMovieRightPanel();

        initMovieTopPanel();

        initPhotoRightPanel();
        // false keeps the current mode: no change command is sent and the player for that mode
        // restarts.
        onResumeTask(false);
    }

    /**
     * Daemon timer that runs MyTimerTask; startBlinking replaces it and onDestroy cancels it.
     */
    Timer blinkTimer;

    /**
     * Called from worker threads once the live view starts; cancelling the previous timer keeps a
     * single blink task running.
     */
    private void startBlinking() {
        //To make ON and OFF image for blinking

        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
        // A cancelled Timer cannot schedule again, so a new daemon Timer is made on each call; it
        // does not keep the process alive.
        blinkTimer = new Timer(true);
        blinkTimer.schedule(
                new MyTimerTask() //TimerTask to be scheduled
                , 1000 //Delay in milliseconds before task is to be executed.
                , 1000 //Interval Period of time i.e Time interval between two image changes.
        );

    }

    /**
     * With changeMode true, the device is forced into movie mode; with false, the current mode is
     * kept. The branch depends on whether the phone is a hotspot client or the hotspot itself.
     */
    private void onResumeTask(final boolean changeMode) {
        Log.d(TAG, "onResumeTask: ");

        // Resets the panel and EV bar to hidden, as after onPause.
        hidePanel = true;
        seekBar_MovieEV.setVisibility(View.GONE);


        // Hotspot off means the phone reached the camera as a Wi‑Fi client; hotspot on means the
        // camera must be found among the phone's own hotspot clients.
        if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {//for local
            // Registered before the worker starts, so events sent during start-up reach
            // eventHandler.
            com.tortetec.nvtkit.NVTKitModel.setWifiEventListener(eventHandler);

            // While onCreate's worker is still initiating, it has already shown the loading
            // dialog.
            if (!isInitiating) {
                setLoading(true);
            }

            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    // This busy-waits until onCreate's worker clears isInitiating, so the session
                    // is opened only after the connectivity and device checks succeed. It ends
                    // without a session once the activity is destroyed.
                    while (isInitiating && !hasDestroyed) {
                        Log.d(TAG, "is initiating: ");
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Once the activity is destroyed, no session is opened and no player is
                    // started.
                    if (hasDestroyed) {
                        return;
                    }

                    try {
                        // A failed open is only logged; the heartbeat in checkDeviceStatus decides
                        // whether to go on.
                        NVTKitModel.devAPPSessionOpen();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // add this line to init.
                    new ProfileItem();

                    // init video surface
                    Log.e(TAG, "init video surface");
                    // Stores the surface and holder that the live view calls and setSize use.
                    mSurface = findViewById(R.id.surface);
                    holder = mSurface.getHolder();
                    try {
                        // On false or an exception the loading dialog stays up until its 8 s
                        // timeout shows the timeout dialog, unless something else clears or
                        // re-arms it; a missing heartbeat also opens the connection-failed dialog.
                        if (!checkDeviceStatus()) {
                            Log.e(TAG, "!checkDeviceStatus");
                            return;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return;
                    }
                    // modechange
                    Log.e(TAG, "changing mode");

                    // An empty string means no change was asked for; only a null from changeMode
                    // counts as failure, and then loading also waits for the timeout.
                    String mode_change = "";

                    if (changeMode) {
                        mode = NVTKitModel.MODE_MOVIE;
                        mode_change = NVTKitModel.changeMode(mode);
                    }

                    if (mode_change == null) {
                        Log.e(TAG, "mode_change fail");
                    } else {
                        Log.e(TAG, "mode changed");

                        // The player is chosen by mode on the UI thread, and loading is hidden
                        // only after it starts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "start video play for live view");
                                if (mode == NVTKitModel.MODE_MOVIE) {
                                    NVTKitModel.videoPlayForLiveView(VideoActivity.this,
                                            VideoActivity.this, videoHandler, holder, mSurface);
                                } else {
                                    NVTKitModel.videoPlayForPhotoCapture(VideoActivity.this,
                                            VideoActivity.this, videoHandler, holder, mSurface);
                                }
                                setLoading(false);
                                Log.e(TAG, "end video play for live view");

                            }
                        });

                        // Starts the one-second blink of the recording indicator, which only acts
                        // while isRecording is true.
                        startBlinking();
                        NVTKitModel.autoTestDone();
                    }
                }

            });

            t.start();
        } else if (mWifiAPUtil.getWifiApState().equals(
                WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)) {//wifi semi auto
            // device_mac is written by checkDeviceStatus after a successful connection as a
            // client, so this path needs at least one earlier client-mode session.
            SharedPreferences mPreferences = getSharedPreferences("device_info", Context.MODE_PRIVATE);
            final String mac = mPreferences.getString("device_mac", null);

            // With no saved MAC the app can't find the camera and offers only shutdown;
            // onResumeTask runs on the main thread, so this posts straight through.
            if (mac == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShutDownDialog("Device not found. This app will be shut down");
                    }
                });
            } else {
                Log.d(TAG, "checking wifi");
                // The callback gives the camera's IP when the saved MAC is found among the hotspot
                // clients, or null.
                mWifiAPUtil.checkDeviceConnect(mac, true,
                        new FinishScanListener() {

                            @Override
                            public void onFinishScan(ArrayList<ClientScanResult> clients) {

                            }

                            @Override
                            public void onDeviceConnect(String device_ip) {

                                Log.d(TAG, "onDeviceConnect: ");

                                // The IP is stored before the null check, so a null result is
                                // stored too.
                                Util.setDeciceIP(device_ip);
                                if (device_ip == null) {
                                    Log.e(TAG, "device_ip == null");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showShutDownDialog("Device not found. This app will be shut down");
                                        }
                                    });
                                } else {
                                    Util.setDeciceIP(device_ip);
                                    com.tortetec.nvtkit.NVTKitModel.setWifiEventListener(eventHandler);
                                    // The hotspot path always uses movie mode and always sends the
                                    // mode change, whatever onResumeTask was passed.
                                    mSurface = findViewById(R.id.surface);
                                    holder = mSurface.getHolder();
                                    mode = NVTKitModel.MODE_MOVIE;
                                    (new Thread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    new ProfileItem();

                                                    try {
                                                        // On failure the loading dialog is left to the
                                                        // timeout, as in the client path.
                                                        if (!checkDeviceStatus()) {
                                                            return;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        return;
                                                    }
                                                    String mode_change = NVTKitModel.changeMode(mode);
                                                    if (mode_change == null) {
                                                        Log.e(TAG, "mode_change fail");
                                                    } else {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The player is started and loading hidden on the UI
                                                                // thread, and blinking starts from there too.
                                                                NVTKitModel.videoPlayForLiveView(VideoActivity.this,
                                                                        VideoActivity.this, videoHandler, holder, mSurface);
                                                                setLoading(false);
                                                                startBlinking();
                                                            }
                                                        });
                                                        NVTKitModel.autoTestDone();
                                                    }
                                                }
                                            }
                                    )).start();
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isWiFiConnected) {
            // A heartbeat already seen by the model means the camera was reached before, so any
            // leftover loading dialog is hidden before the new start-up.
            if (NVTKitModel.isHeartbeat) {
                setLoading(false);
            }
            // Runs again after every return to this screen, including from the menu and album, and
            // forces movie mode each time.
            onResumeTask(true);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (isWiFiConnected) {
            // Camera events stop and the player stops while hidden; onResume registers and starts
            // them again.
            NVTKitModel.stopWifiEventListener();
            NVTKitModel.videoStop();

            // Panels are hidden so that the screen comes back with them closed.
            setMovieVisible(View.GONE);
            setPhotoVisible(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; worker threads poll it to stop waiting and to skip dialogs
        // and the battery query.
        hasDestroyed = true;
        isAlive = false;
        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
        if (isWiFiConnected) {
            Log.d(TAG, "onDestroy: 1");
            // Stops the heartbeat model through its static stop; checkDeviceStatus creates a
            // SocketHBModel on each call.
            SocketHBModel.stop();
            Log.d(TAG, "onDestroy: 2");
            // Released last, after heartbeats stop.
            NVTKitModel.releaseNVTKitModel();
            Log.d(TAG, "onDestroy: 3");

        }
    }

    /**
     * Called back through VideoInterface with the stream's size; the holder and surface must
     * already be set by onResumeTask.
     */
    @Override
    public void setSize(int width, int height) {
        Log.d(TAG, "setSize: " + width + ", " + height);

        // The surface buffer and the view's layout size both change to the video size, so the
        // image is drawn unscaled.
        holder.setFixedSize(width, height);
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();

    }

    // endregion

    // region User Functions and Event Handlers

    private void setMovieVisible(int visibility) {
        // Only the top panel is toggled.
        movie_topPanel.setVisibility(visibility);

    }

    private void setPhotoVisible(int visibility) {
        movie_topPanel.setVisibility(visibility);
    }

    /**
     * One-shot: five seconds later the battery is queried on a new thread, unless the activity was
     * destroyed in the meantime.
     */
    private void restartBatteryCheck() {
        videoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasDestroyed) {
                    new Thread() {
                        public void run() {
                            checkBattery();
                        }
                    }.start();
                }
            }
        }, 5000);
    }

    /**
     * Blocking query, so callers run it off the main thread; only the icon update is posted to the
     * UI thread.
     */
    private void checkBattery() {
        final String ack_battery = NVTKitModel.qryBatteryStatus();
        if (ack_battery == null) {
            Log.e(TAG, "battery no response");
        } else {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Codes map to icons as listed, not in battery order: "4" shows the
                            // 25% icon and "3" shows the empty one. Any other code leaves the icon
                            // unchanged.
                            switch (ack_battery) {
                                case "0":
                                    imageView_battery.setImageResource(R.drawable.battery_full);
                                    break;
                                case "1":
                                    imageView_battery.setImageResource(R.drawable.battery_75);
                                    break;
                                case "2":
                                    imageView_battery.setImageResource(R.drawable.battery_half);
                                    break;
                                case "3":
                                    imageView_battery.setImageResource(R.drawable.battery_zero);
                                    break;
                                case "4":
                                    imageView_battery.setImageResource(R.drawable.battery_25);
                                    break;
                                case "5":
                                    imageView_battery.setImageResource(R.drawable.battery_charging);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
            );
        }
    }

    // check if layout need to be updated. some layout need to be updated in main-thread
    private boolean checkDeviceStatus() throws Exception {
        // Runs on worker threads and blocks on each query, posting UI updates back. It returns
        // false only when the heartbeat or the resolution list query fails; a bad command or
        // unknown device opens the shutdown dialog yet returns true. A new SocketHBModel is
        // created on every call and is not kept.
        new SocketHBModel(eventHandler);

        // A null heartbeat opens the connection-failed dialog, whose Try again runs
        // onResumeTask(true).
        final String ack_heartbeat = NVTKitModel.devHeartBeat();
        if (ack_heartbeat == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProcessing(true);
                }
            });
            Log.e(TAG, "heartbeat no response");
            return false;
        }
        // The init state is read after the heartbeat and chooses which shutdown message, if any,
        // is shown.
        if (NVTKitModel.getInitState() == NVTKitModel.INIT_FAIL_BAD_COMMAND) {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            showShutDownDialog("Wrong command. This app will be shut dwon");
                        }
                    }
            );
        } else if (NVTKitModel.getInitState() == NVTKitModel.INIT_FAIL_UNKNOWN_DEVICE) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showShutDownDialog("Device is wrong. This app will be shut dwon");
                }
            });
        } else {

            // heartbeat test is ok
            isHeartbeat = true;

            // connect is ok
            if (mWifiAPUtil.getWifiApState().equals(
                    WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
                // Saving the MAC in client mode is what later lets the hotspot path in
                // onResumeTask find the camera.
                SharedPreferences mPreferences = getSharedPreferences("device_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("device_mac", mWifiAPUtil.getDeviceMac());
                // commit writes synchronously, which is acceptable on this worker thread.
                editor.commit();
            }
        }

        if (isHeartbeat) {
            // get livview
            Map liveViewLinks = NVTKitModel.get_liveView_FMT();
            if (liveViewLinks != null) {
                if (liveViewLinks.get("MovieLiveViewLink") != null) {
                    Util.movie_url = liveViewLinks.get("MovieLiveViewLink").toString();
                    // Same link refresh as event "8": the photo link is read only when the movie
                    // link is present.
                    Util.photo_url = liveViewLinks.get("PhotoLiveViewLink").toString();
                }
            }

            // update battery status
            checkBattery();

            // The only failing query after the heartbeat; its result is needed to label the movie
            // resolution.
            ParseResult recSizeResult = NVTKitModel.qryDeviceRecSizeList();
            if (recSizeResult == null) {
                Log.e(TAG, "check status return false 1");
                return false;
            }

            ArrayList<String> res_index = recSizeResult.getRecIndexList();
            ArrayList<String> res_info = recSizeResult.getRecInfoList();
            // An empty or null list keeps the earlier lists, so the resolution label still
            // resolves; the check goes on either way.
            if (res_index == null || res_index.isEmpty()) {
                if (movie_res_indexList == null || movie_res_indexList.isEmpty()) {
                    Log.e(TAG, "check status return false 2");
                }
            } else {
                movie_res_indexList = res_index;
                movie_res_infoList = res_info;
            }

            // device status
            Map deviceStatus = NVTKitModel.qryDeviceStatus();

            //If deviceStatus is null, just use old deviceStatus
            if (deviceStatus == null) {
                if (deviceStatusMap == null) {
                    Log.e(TAG, "check status return false 3");
                }
            } else {
                // A null reply keeps the previous status map, so the UI below uses the last known
                // values.
                deviceStatusMap = deviceStatus;
            }

            // Keys are command codes and values are strings; each key of interest posts its own UI
            // update.
            if (deviceStatusMap != null) {
                for (Object item : deviceStatusMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    if (entry != null) {
                        String key = (String) entry.getKey();
                        final String val = (String) entry.getValue();
                        // Key "2002" holds the movie resolution index. For example, a value "1"
                        // found at position 2 of movie_res_indexList shows
                        // movie_res_infoList.get(2); a value missing from the list changes
                        // nothing.
                        if (key.equals("2002") && mode == NVTKitModel.MODE_MOVIE) {
                            if (movie_res_indexList != null) {
                                for (int i = 0; i < movie_res_indexList.size(); i++) {
                                    if (val.equals(movie_res_indexList.get(i))) {
                                        // Copied to a final local so the posted Runnable can read
                                        // it after the loop moves on.
                                        final int index = i;
                                        runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        resTextView
                                                                .setText(movie_res_infoList.get(index));
                                                    }
                                                }
                                        );
                                        break;
                                    }
                                }
                            }
                        }
                        // ev
                        if (key.equals("2005")) {
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            seekBar_MovieEV
                                                    .setProgress(seekBar_MovieEV.getMax() - Integer.valueOf(val));
                                        }
                                    }
                            );
                        }
                        // update resolution
                        if (key.equals("1002") && mode == NVTKitModel.MODE_PHOTO) {
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Key "1002" in photo mode is an index into
                                            // ProfileItem's capture size list; negative values and
                                            // an empty list leave the label unchanged.
                                            int index = Integer.valueOf(val);
                                            if (index >= 0 && ProfileItem.list_capturesize.size() > 0) {
                                                resTextView.setText(ProfileItem.list_capturesize
                                                        .get(index));
                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
            }

            //get Rec Time
            final String recTime = NVTKitModel.qryMaxRecSec();
            if (recTime == null) {
                // Like the other queries, a null reply keeps the last known value and is only
                // logged.
                if (max_rec_time == null) {
                    Log.e(TAG, "check status return false 4");
                }
            } else {
                max_rec_time = recTime;
            }

            //get free photo count
            final String captureNum = NVTKitModel.qryMaxPhotoNum();
            if (captureNum == null) {
                if (free_capture_num == null) {
                    Log.e(TAG, "check status return false 5");
                }
            } else {
                free_capture_num = captureNum;
            }

            // One final UI update that sets the recording state, the indicator and the time or
            // photo count.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The only place image_record is bound; setRecordUI and MyTimerTask
                            // depend on it.
                            image_record = findViewById(R.id.image_onRecord);

                            // status
                            isRecording = deviceStatusMap != null
                                    && "1".equals(deviceStatusMap.get("2016"));
                            setRecordUI();

                            // display record time
                            if (mode == NVTKitModel.MODE_PHOTO) {
                                // Photo mode shows the free photo count instead of a time.
                                recordTimeTextView.setText(free_capture_num);

                            } else if (mode == NVTKitModel.MODE_MOVIE) {
                                try {
                                    // For example, 3725 seconds gives 3725/3600 = 1, (3725/60)%60
                                    // = 2 and 3725%60 = 5, shown as "01:02:05". A null or
                                    // non-numeric value throws NumberFormatException, and the
                                    // label keeps its old text.
                                    int sec = Integer.valueOf(max_rec_time);
                                    String recordTimeText = String.format("%02d",
                                            sec / 3600)
                                            + ":"
                                            + String.format("%02d",
                                            (sec / 60) % 60)
                                            + ":"
                                            + String.format("%02d", sec % 60);
                                    recordTimeTextView.setText(recordTimeText);

                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
            );
        }
        // Reached also after a bad init state, when the shutdown dialog has been posted.
        return true;
    }

    /**
     * A shutter flash: 300 ms after the call the white overlay shows for 200 ms. The Handler uses
     * the calling thread's looper, and all callers run on the main thread.
     */
    private void blink() {
        final Handler handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        layout_blank.setVisibility(View.VISIBLE);
                        handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        layout_blank.setVisibility(View.GONE);
                                    }
                                }
                                , 200
                        );
                    }
                }
                , 300
        );
    }

    /**
     * TRY AGAIN repeats the card query on a new thread under the loading dialog; if the card is
     * still missing, checkSDCard shows its toast.
     */
    private void showSDCardDialog() {
        (new AlertDialog.Builder(VideoActivity.this)).setTitle("No SD Card")
                .setMessage("Please insert SD card and try again")
                .setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setLoading(true);
                        dialogInterface.dismiss();
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                checkSDCard();
                                setLoading(false);
                            }
                        }.start();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Binds the mode, EV and menu controls; it also creates seekBar_MovieEV, which other methods
     * hide and read.
     */
    private void initMovieLeftPanel() {

        // mode switch
        button_changeMode = findViewById(R.id.button_mode_switch);

        button_changeMode
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                if (!hasSDCard) {
                                    showSDCardDialog();
                                } else {
                                    if (isRecording) {// when recording, take a photo instead of changing mode
                                        // The flash and the capture request start together; the
                                        // flash does not wait for the camera.
                                        blink();

                                        new Thread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Blocking request made while recording continues;
                                                        // the shutter sound follows whether it succeeded or
                                                        // not.
                                                        String ack = NVTKitModel.takePictureOnRecord();
                                                        playSound(SOUND_TAKE_PHOTO);

                                                        // autoTestDone is sent only when the camera
                                                        // acknowledged the photo.
                                                        if (ack != null) {
                                                            NVTKitModel.autoTestDone();
                                                        }
                                                    }
                                                }
                                        ).start();
                                    } else {
                                        try {
                                            // Toggles between the two modes; changeMode returns at
                                            // once and does its work on its own thread.
                                            if (mode == NVTKitModel.MODE_MOVIE) {
                                                changeMode(NVTKitModel.MODE_PHOTO);
                                            } else {
                                                changeMode(NVTKitModel.MODE_MOVIE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });

        // EV
        button_MovieEV = findViewById(R.id.button_MovieEV);
        button_MovieEV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The EV bar is refused both without an SD card and while recording.
                if (!hasSDCard) {
                    showSDCardDialog();
                } else if (!isRecording) {// video ev is not clickable when recording

                    // Each click flips the bar and swaps the button icon between its plain and
                    // highlighted forms.
                    if (hideEV) {
                        hideEV = false;
                        seekBar_MovieEV.setVisibility(View.VISIBLE);
                        button_MovieEV.setImageResource(R.drawable.btn_exposure_y);
                    } else {
                        hideEV = true;
                        seekBar_MovieEV.setVisibility(View.GONE);
                        button_MovieEV.setImageResource(R.drawable.btn_exposure);
                    }
                }
            }
        });
        seekBar_MovieEV = findViewById(R.id.seekBar_MovieEV);
        // Starts hidden with the plain icon, matching hideEV's initial true.
        seekBar_MovieEV.setVisibility(View.GONE);
        button_MovieEV.setImageResource(R.drawable.btn_exposure);
        seekBar_MovieEV.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                // The value is sent only when the finger lifts and only when not recording; the
                // bar is read from the worker thread.
                if (!isRecording) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // video ev need to change reverse becaue
                            // seekbar
                            // progress are opposite to EV
                            NVTKitModel.setMovieEV(String.valueOf(getRealProgress(seekBar_MovieEV)));
                        }
                    })).start();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {

            }
        });

        // menu
        button_menu = findViewById(R.id.button_menu);
        button_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The menu is refused while recording.
                if (!isRecording) {
                    Intent intent = new Intent();
                    intent.setClass(VideoActivity.this, MenuActivity.class);
                    // Request code 10 has no special handling. The menu closes this screen by
                    // returning result code MenuActivity.RESULT_WIFI_CHANGED.
                    startActivityForResult(intent, 10);
                }
            }
        });

    }

    /**
     * Turns bar progress into the EV value: with a maximum of 6 and progress 1, it returns 5.
     */
    private int getRealProgress(SeekBar sb) {
        return sb.getMax() - sb.getProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from local media ends this activity, whatever result it carries.
        if (requestCode == REQUEST_LOCAL_MEDIA) {
            finish();
        }
        // This result code finishes the activity for any request, so the menu can close this
        // screen.
        if (resultCode == MenuActivity.RESULT_WIFI_CHANGED) {
            finish();
        }
    }

    /**
     * Binds the album and record buttons; it must run before setRecordUI and changeModeUI touch
     * them.
     */
    private void initMovieRightPanel() {
        // photo album
        button_album = findViewById(R.id.button_photo_album);
        button_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isRecording) {// no  album when recording
                    Intent intent = new Intent(VideoActivity.this, RemoteCamActivity.class);
                    // Opening the album pauses this activity, so onPause stops the live view and
                    // onResume restarts the session.
                    startActivity(intent);
                }
            }
        });

        // record / stop
        button_record = findViewById(R.id.button_record);
        button_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!hasSDCard) {// no sd card
                    showSDCardDialog();
                } else {
                    seekBar_MovieEV.setVisibility(View.GONE);// hide video ev panel after clicking record button
                    // Only movie mode shows the loading dialog; photo capture gives feedback
                    // through the flash and the sound.
                    if (mode == NVTKitModel.MODE_MOVIE) {// video mode
                        setLoading(true);
                        onRecordingVideoClick();
                    } else {//photo mode
                        onCaptureImageClick();
                    }
                }
            }
        });
    }

    /**
     * The sound and the flash run at once on the main thread, before the camera answers.
     */
    private void onCaptureImageClick() {
        playSound(SOUND_TAKE_PHOTO);
        blink();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // A null reply leaves the photo count as it was; on success FREEPICNUM replaces
                // it.
                final Map map = NVTKitModel.takePhoto();
                if (map != null) {
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    free_capture_num = (String) map.get("FREEPICNUM");
                                    recordTimeTextView.setText(free_capture_num);
                                }
                            }
                    );
                }
            }
        })).start();
    }

    /**
     * Called on the main thread from the record button or eventHandler. The sound is chosen from
     * isRecording at click time, and the start or stop request runs on a worker.
     */
    private void onRecordingVideoClick() {
        if (isRecording) {
            playSound(SOUND_END_REC);
        } else {
            playSound(SOUND_BEGIN_REC);
        }

        (new Thread() {
            public void run() {

                String ack = null;
                if (!isRecording) {
                    int i = 0;
                    int MAX_TRIAL = 3;
                    // i starts at 0 and the test is i <= 3, so at most four attempts are made, for
                    // i = 0, 1, 2 and 3, ending at the first non-null ack.
                    while (i <= MAX_TRIAL && ack == null) {
                        Log.d(TAG, "start record: ");
                        ack = NVTKitModel.recordStart();
                        Log.d(TAG, "finish starting record: ");
                        i++;
                    }

                    // After four failures a toast appears, loading is hidden, and the live view is
                    // not restarted.
                    if (ack == null) {

                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VideoActivity.this, "Start recording failed. Please tray again. ", Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                        setLoading(false);
                        return;
                    } else {
                        // Set on this worker; setRecordUI posts the UI change itself.
                        isRecording = true;
                        setRecordUI();
                    }
                } else {

                    int i = 0;
                    int MAX_TRIAL = 3;
                    // The same limit of four attempts applies to stopping.
                    while (i <= MAX_TRIAL && ack == null) {
                        Log.d(TAG, "stop record: ");
                        ack = NVTKitModel.recordStop();
                        Log.d(TAG, "finish stoping record: ");
                        i++;
                    }

                    if (ack == null) {
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                VideoActivity.this,
                                                "Stop recording failed. Please tray again. ",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                        setLoading(false);
                        return;
                    } else {
                        // Cleared before the status refresh, whose status key "2016" then sets the
                        // flag again on the UI thread.
                        isRecording = false;

                        try {
                            // Refreshes the remaining record time and the other counters after a
                            // stop; on failure, loading is hidden and the live view is not
                            // restarted.
                            if (!checkDeviceStatus()) {
                                setLoading(false);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setLoading(false);
                            return;
                        }
                        setRecordUI();
                    }
                }
                // Hidden before the live view restart, so the dialog does not wait for the player.
                setLoading(false);

                try {
                    // A short pause after the record switch before the player reconnects.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "video play after recording");
                NVTKitModel.videoPlayForLiveView(VideoActivity.this,
                        VideoActivity.this, videoHandler, holder, mSurface);
                NVTKitModel.autoTestDone();

                Log.d(TAG, "video play finished after recording");
            }
        }).start();

    }

    /**
     * The top panel starts hidden, matching hidePanel's initial true.
     */
    private void initMovieTopPanel() {
        movie_topPanel = findViewById(R.id.layout_top);
        movie_topPanel.setVisibility(View.GONE);

        // resolution
        resTextView = findViewById(R.id.textView_top_resolution);

        // recording time
        recordTimeTextView = findViewById(R.id.textView_top_max_record_time);

        // battery
        imageView_battery = findViewById(R.id.imageView_battery);

    }

    /**
     * Its listener opens the album without checking isRecording.
     */
    private void initPhotoRightPanel() {

        // photo album
        View button_photo_album = findViewById(R.id.button_photo_album);
        button_photo_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(VideoActivity.this, RemoteCamActivity.class);
                startActivity(intent);

            }
        });

    }



    /**
     * Up to 10 attempts are made. On success the live view for the new mode is reloaded. The mode
     * field changes only after the device acknowledges, and the icons then on the UI thread.
     */
    private void changeMode(final int newMode) throws Exception {
        // Shown first on the caller's thread (setLoading posts it); the worker hides it once the
        // change has finished or failed.
        setLoading(true);
        (new Thread(
                new Runnable() {
                    public void run() {
                        String ack = null;
                        int trial = 0;
                        // Ten attempts, made back to back with no pause between failures.
                        final int MAX_TRIAL = 10;

                        // MAX TRIAL FOR CHANGE MODE ;
                        while (trial < MAX_TRIAL) {
                            //  If call fail, maybe wifi connection abnormal
                            ack = NVTKitModel.changeMode(newMode);
                            if (ack == null) {
                                trial++;
                                continue;
                            }
                            // sleep for 100ms before reloading the live view of the new mode
                            try {
                                // Gives the camera a moment in the new mode before the player for
                                // that mode connects.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // reload live view for the new mode
                            if (newMode == NVTKitModel.MODE_PHOTO) {
                                NVTKitModel.videoPlayForPhotoCapture(VideoActivity.this, VideoActivity.this, videoHandler, holder, mSurface);
                            } else if (newMode == NVTKitModel.MODE_MOVIE) {
                                NVTKitModel.videoPlayForLiveView(VideoActivity.this, VideoActivity.this, videoHandler, holder, mSurface);
                            }
                            // Leaves the loop on the first ack, so ack is non-null exactly when a
                            // change succeeded.
                            break;
                        }
                        // After ten null replies, mode and icons stay as they were.
                        if (ack == null) {// try 10 time, no response
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VideoActivity.this, "Change mode fail!!!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // The mode is set here, so that checkDeviceStatus below reads the new
                            // one; the icons change on the UI thread.
                            mode = newMode;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    changeModeUI();
                                }
                            });
                        }
                        // Hidden before the status refresh, which runs even after a failed change
                        // and then reads the old mode.
                        setLoading(false);
                        try {
                            if (!checkDeviceStatus()) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        NVTKitModel.autoTestDone();
                    }
                }
        )).start();

        // These run on the caller's thread straight away, before the worker has finished, so the
        // panels and EV bar close during the change.
        setMovieVisible(View.GONE);
        setPhotoVisible(View.GONE);
        seekBar_MovieEV.setVisibility(View.GONE);
    }

    /**
     * The record button and mode icon follow mode: movie shows the record and video icons, photo
     * shows the shutter and photo icons.
     */
    private void changeModeUI() {

        if (mode == NVTKitModel.MODE_MOVIE) {
            button_record.setImageResource(R.drawable.btn_recording2);
            button_changeMode.setImageResource(R.drawable.ic_video);
        } else {
            button_record.setImageResource(R.drawable.btn_take_pic);
            button_changeMode.setImageResource(R.drawable.ic_photo);
        }
    }

    /**
     * Posts to the UI thread, so it may be called from workers. Only movie mode changes anything;
     * in photo mode the widgets are left as they are.
     */
    private void setRecordUI() {
        // change ui after record
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mode == NVTKitModel.MODE_MOVIE) {
                    // Not recording: every control is shown again with its idle icon.
                    if (!isRecording) {
                        image_record.setVisibility(View.INVISIBLE);
                        button_changeMode.setVisibility(View.VISIBLE);
                        button_album.setVisibility(View.VISIBLE);
                        button_menu.setVisibility(View.VISIBLE);
                        button_MovieEV.setVisibility(View.VISIBLE);
                        button_record.setImageResource(R.drawable.btn_recording2);
                        button_changeMode.setImageResource(R.drawable.ic_video);
                        button_album.setImageResource(R.drawable.btn_photo);
                        setMovieVisible(View.INVISIBLE);
                        hidePanel = true;
                    } else {
                        // Recording: album, menu and EV are hidden, and the mode button shows a
                        // camera icon because a tap now takes a photo.
                        image_record.setVisibility(View.VISIBLE);
                        button_album.setVisibility(View.INVISIBLE);
                        button_menu.setVisibility(View.INVISIBLE);
                        button_MovieEV.setVisibility(View.INVISIBLE);

                        button_record.setImageResource(R.drawable.btn_stop2);
                        button_changeMode.setImageResource(R.drawable.btn_camera);
                        button_album.setImageResource(R.drawable.btn_photo);
                        setMovieVisible(View.INVISIBLE);
                        // The time label shows this text until the next checkDeviceStatus writes
                        // the remaining time.
                        recordTimeTextView.setText("(Recording...)");
                        hidePanel = true;
                    }

                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // add timeout
    private void setLoading(final boolean _isLoading, final boolean needCancel, final boolean needTimeout) {
        // All of this runs on the UI thread, so it may be called from workers, and isLoading is
        // only read and written there.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (_isLoading) {
                    // The timeout is re-armed on every show request, even when a dialog is already
                    // up: two calls 3 s apart move the deadline to 8 s after the second call.
                    if (needTimeout) {
                        setupTimeout();
                    }
                    // At most one loading dialog is shown at a time.
                    if (!isLoading) {
                        // The fifth argument makes it cancellable; cancelling it then finishes the
                        // activity.
                        loadingDialog = ProgressDialog.show(VideoActivity.this, "Processing", "Please wait...", true, needCancel);
                        if (needCancel) {
                            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                        }
                        isLoading = true;
                    }
                } else {
                    // Hiding clears the flag and dismisses the last dialog even if it is already
                    // gone.
                    isLoading = false;
                    if (loadingDialog != null) {
                        Log.d(TAG, "dismiss dialog: ");
                        loadingDialog.dismiss();
                    }
                }

            }
        });
    }

    /**
     * The default used throughout: not cancellable, with the 8 s timeout.
     */
    private void setLoading(boolean _isLoading) {
        setLoading(_isLoading, false, true/*setTimeout*/);
    }

    /**
     * Called on the UI thread from setLoading, so the new Handler posts to the main looper.
     */
    private void setupTimeout() {
        // Each armed timeout captures its own generation number.
        final int index = ++timeoutIndex;
        Log.d(TAG, "set tttimeout: " + index);
        lastTimeout = System.currentTimeMillis();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "display tttimeout: " + index + timeoutIndex);
                // Acts only for the newest timeout and only while loading: hide the dialog, then
                // offer a restart.
                if (index == timeoutIndex && isLoading) {
                    setLoading(false);
                    // Already on the main thread here, so the post runs straight away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "time out: ");
                            displayTimeoutDialog();
                        }
                    });
                }
            }
        }, 8000);
    }

    /**
     * Any way the dialog closes, whether OK, back or an outside tap, relaunches this activity
     * through its dismiss listener.
     */
    private void displayTimeoutDialog() {
        (new AlertDialog.Builder(this))
                .setTitle("Connection timeout")
                .setMessage("Please try again later")
                .setPositiveButton("OK", null)
                .setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            }
                        }
                )
                .show();
    }

    /**
     * Enables or disables all six controls together.
     */
    private void setClickable(boolean isClickable) {
        button_record.setClickable(isClickable);
        button_album.setClickable(isClickable);
        button_changeMode.setClickable(isClickable);
        button_MovieEV.setClickable(isClickable);
        seekBar_MovieEV.setClickable(isClickable);
        button_menu.setClickable(isClickable);

    }

    /**
     * Runs on the UI thread. isProcessing limits this to one connection-failed dialog at a time,
     * and hiding dismisses whatever psDialog refers to.
     */
    private void setProcessing(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (show) {
                    if (!isProcessing) {
                        isProcessing = true;
                        String message = null;
                        // The message depends on the device model reported by Build.MODEL.
                        if (Build.MODEL.toLowerCase().contains("nexus")) {
                            message = "Please set \"Stay connected\" in the dialog popped up when you tap notification on the status bar.";
                        } else {
                            message = "Please insure the WiFi is connected.";
                        }
                        psDialog = (new AlertDialog.Builder(VideoActivity.this))
                                .setTitle("Connection failed")
                                .setMessage(message)
                                .setCancelable(false)
                                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                })
                                .setPositiveButton("Try again",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialogInterface,
                                                    int i) {
                                                // Try again closes this dialog first, then reruns
                                                // the whole start-up, forcing movie mode.
                                                setProcessing(false);
                                                onResumeTask(true);
                                            }
                                        }).create();
                        if (!hasDestroyed) {
                            psDialog.show();
                        }
                    }

                } else {
                    isProcessing = false;
                    psDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reached from an EV ack in eventHandler. The value goes to the camera on a new thread, and
     * autoTestDone follows only on a non-null reply.
     */
    private void setEV(final String ev) {
        (new Thread(
                new Runnable() {
                    public void run() {
                        String result = NVTKitModel.setMovieEV(ev);
                        if (result != null) {
                            NVTKitModel.autoTestDone();
                        }
                    }
                }
        )).start();
    }

    /**
     * Its public (View) signature is the form that a layout's onClick attribute requires.
     */
    public void discover(View view) {
        startActivity(new Intent(this, DiscoveryActivity.class));
    }

    /**
     * Runs every second on the timer thread. While recording, it alternates image_record between
     * gone and visible on the UI thread; otherwise it does nothing, and the indicator stays as
     * setRecordUI left it.
     */
    public class MyTimerTask extends TimerTask {
        /**
         * The phase of the next tick: true hides the indicator, false shows it.
         */
        boolean isOn = true;

        @Override
        public void run() {

            if (isRecording) {
                if (isOn) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            image_record.setVisibility(View.GONE);
                        }
                    });
                    isOn = false;
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            image_record.setVisibility(View.VISIBLE);
                        }
                    });
                    isOn = true;
                }
            }
        }
    }
    // endregion
}
