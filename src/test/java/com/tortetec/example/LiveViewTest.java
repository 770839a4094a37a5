/*
 * Drives VideoActivity (the live view) and MenuActivity as a user would under Robolectric, against
 * the camera from CameraRule. open() builds the screen and waits until the VLC player is playing
 * and the latest dialog has closed. Helpers click buttons, read drawable resources and texts, and
 * find a showing AlertDialog by its title. Each test changes the camera (silence, delay, missing
 * card, wrong checksum, pushed events) and polls with waitUntil, because commands reach the camera
 * on worker threads. tearDown resets the process-wide state that would otherwise carry into the
 * next test.
 */
package com.tortetec.example;

import static com.tortetec.example.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortetec.ad.DiscoveryActivity;
import com.tortetec.nvtkit.DeviceVerifier;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.util.DataSource;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VlcEngine;

import standin.CameraRule;

/**
 * The live view, used as a user would, against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LiveViewTest {

    @Rule
    public CameraRule cam = new CameraRule();

    private ActivityController<VideoActivity> controller;
    private VideoActivity screen;

    @Before
    public void setUp() {
        // Gives every data source seen by the platform MediaPlayer shadow a 200 ms length and no
        // preparation delay, so any use of that player can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(200, 0);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Closes only a screen the test has not already destroyed, so tests that end with
        // destroy() are not destroyed twice.
        if (controller != null && !screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Static state outlives a test. The event listener is removed, and clearing
        // SocketHBModel.current ends its heartbeat loop at the next wake-up.
        NVTKitModel.removeWifiEventListener();
        SocketHBModel.stop();
        // a rejecting camera closes the command layer for the rest of the process
        Field available = DeviceVerifier.class.getDeclaredField("available");
        available.setAccessible(true);
        available.set(null, true);
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(VideoActivity.class).setup();
        screen = controller.get();
        // The live view counts as ready when the player is playing and the latest dialog, whatever
        // it was, is no longer showing.
        waitUntil("the live view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return player() != null && player().isPlaying() && dialog != null && !dialog.isShowing();
            }
        });
    }

    private MediaPlayer player() {
        // Asks a new VlcEngine for the current player; the restore check in cameraEvents expects a
        // different object after the live view restarts.
        return new VlcEngine(screen).getMediaPlayer();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the test reads the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    private int image(int id) {
        // The resource id the drawable was created from, so icons are compared by resource rather
        // than by pixels.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static AlertDialog showing(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Many dialogs may have been shown over a test; only an AlertDialog that is still
            // showing and has exactly this title counts.
            if (d instanceof AlertDialog && d.isShowing() && title.equals(title(d))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Until an alert with this title shows. */
    private AlertDialog waitForDialog(final String title) throws Exception {
        waitUntil(title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showing(title) != null;
            }
        });
        // Looked up again because waitUntil returns nothing.
        return showing(title);
    }

    private void waitForEventClient() throws Exception {
        waitUntil("the event connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least one client connected on the camera's event socket.
                return cam.camera.eventClientCount() >= 1;
            }
        });
        Thread.sleep(300);
    }

    @Test
    public void liveView_showsTheCamerasStatusAndStream() throws Exception {
        // Battery level "2" must show the half-full icon.
        cam.camera.setBattery("2");
        open();
        // The player must be playing the camera's rtsp live link on the loopback address.
        assertEquals("rtsp://127.0.0.1/xxx.mov", player().getMedia().getUri().toString());
        assertEquals("1080FHD", text(R.id.textView_top_resolution));
        // Before recording, the time field shows the remaining record time as hh:mm:ss.
        assertTrue(text(R.id.textView_top_max_record_time).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(R.drawable.battery_half, image(R.id.imageView_battery));
        // Opening leaves the camera in mode 1, which the tests below treat as movie mode.
        assertEquals(1, cam.camera.getMode());

        click(R.id.button_photo_album);
        assertEquals(RemoteCamActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(R.id.button_discover);
        assertEquals(DiscoveryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void record_startsAndStops_orTellsOfFailure() throws Exception {
        open();
        click(R.id.button_record);
        waitUntil("recording", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cam.camera.isRecording() && image(R.id.button_record) == R.drawable.btn_stop2;
            }
        });
        // While recording, the time field shows this text and the album button is hidden but keeps
        // its place in the layout.
        assertEquals("(Recording...)", text(R.id.textView_top_max_record_time));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.button_photo_album).getVisibility());

        click(R.id.button_record);
        waitUntil("stopped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !cam.camera.isRecording() && image(R.id.button_record) == R.drawable.btn_recording2;
            }
        });
        // The stopped recording leaves a .MOV file on the camera.
        assertTrue(cam.camera.files().get(0).getName().endsWith(".MOV"));

        // A silent camera makes the start command fail; the toast must match the app's text
        // exactly, trailing space included.
        cam.camera.setSilent(true);
        click(R.id.button_record);
        waitUntil("the failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Start recording failed. Please tray again. ".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void photoMode_takesPhotos_andRecordingTakesSnapshots() throws Exception {
        open();
        click(R.id.button_mode_switch);
        // the switch ends with its acknowledgement (cmd 3034), the third after the start's
        // connection check and its own
        waitUntil("photo mode", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The third acknowledgement means the screen's refresh after the switch has
                // finished, so record is tapped only after that.
                return cam.camera.getMode() == 0 && image(R.id.button_record) == R.drawable.btn_take_pic
                        && cam.camera.commandCount(3034) >= 3;
            }
        });
        assertEquals(R.drawable.ic_photo, image(R.id.button_mode_switch));
        click(R.id.button_record);
        waitUntil("the photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // In photo mode the time field shows a plain number instead of hh:mm:ss.
                return cam.camera.files().size() == 1 && text(R.id.textView_top_max_record_time).matches("\\d+");
            }
        });

        // a user taps record once the switch has refreshed the camera's status (its last step
        // acknowledges with cmd 3034)
        final int acks = cam.camera.commandCount(3034);
        click(R.id.button_mode_switch);
        waitUntil("movie mode", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An acknowledgement count above the one taken before the switch shows that the
                // switch's last step has run.
                return cam.camera.getMode() == 1 && image(R.id.button_record) == R.drawable.btn_recording2
                        && cam.camera.commandCount(3034) > acks;
            }
        });
        click(R.id.button_record);
        waitUntil("recording", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // While recording, the mode button shows the camera icon, and tapping it must take
                // a snapshot instead of changing mode.
                return image(R.id.button_mode_switch) == R.drawable.btn_camera;
            }
        });
        click(R.id.button_mode_switch);
        waitUntil("the snapshot", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cam.camera.files().size() == 2;
            }
        });
        // The snapshot must leave the camera in movie mode.
        assertEquals(1, cam.camera.getMode());
    }

    @Test
    public void exposure_sliderSendsTheInvertedValue_andTheCameraSetsItToo() throws Exception {
        open();
        click(R.id.button_MovieEV);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekBar_MovieEV);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(R.drawable.btn_exposure_y, image(R.id.button_MovieEV));
        // Progress 1 must send the value 5 for setting 2005, so the slider runs in the opposite
        // direction to the camera's values.
        seekBar.setProgress(1);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself, as
        // lifting a finger would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitUntil("EV 5", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "5".equals(cam.camera.getSetting("2005"));
            }
        });
        click(R.id.button_MovieEV);
        assertEquals(View.GONE, seekBar.getVisibility());

        // Changes made on the camera arrive over the event connection, so it must be open first.
        waitForEventClient();
        final int acks = cam.camera.commandCount(3034);
        // Pushing ("2", "1") must leave setting 2005 at 1 and make the app answer with another cmd
        // 3034.
        cam.camera.pushAutoTest("2", "1");
        waitUntil("EV 1 from the camera, acknowledged", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(cam.camera.getSetting("2005")) && cam.camera.commandCount(3034) > acks;
            }
        });
    }

    @Test
    public void cameraEvents_switchModeRecordRestoreAndShutDown() throws Exception {
        open();
        waitForEventClient();
        // Event "1" must switch the screen to recording, with a toast, without any tap on record.
        cam.camera.pushEvent("1");
        waitUntil("the camera's own recording shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image(R.id.button_record) == R.drawable.btn_stop2;
            }
        });
        assertEquals("Start Recording...", ShadowToast.getTextOfLatestToast());
        cam.camera.pushAutoTest("5", "0");
        waitUntil("recording stopped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image(R.id.button_record) == R.drawable.btn_recording2;
            }
        });
        // Event "2" must make the app start recording on the camera itself.
        cam.camera.pushEvent("2");
        waitUntil("recording from the camera's record event", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cam.camera.isRecording();
            }
        });
        cam.camera.pushAutoTest("5", "0");
        waitUntil("stopped again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !cam.camera.isRecording() && image(R.id.button_record) == R.drawable.btn_recording2;
            }
        });

        // Kept to show that event "8" builds a new, playing player and asks again for the live
        // link (cmd 2019).
        final MediaPlayer before = player();
        final int links = cam.camera.commandCount(2019);
        cam.camera.pushEvent("8");
        waitUntil("the live view restored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cam.camera.commandCount(2019) > links && player() != before && player().isPlaying();
            }
        });
        cam.camera.pushAutoTest("1", "0");
        waitUntil("photo mode from the camera", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cam.camera.getMode() == 0 && image(R.id.button_mode_switch) == R.drawable.ic_photo;
            }
        });
        final int acks = cam.camera.commandCount(3034);
        cam.camera.pushAutoTest("9", "0");
        waitUntil("an acknowledgement", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cam.camera.commandCount(3034) > acks;
            }
        });
        // Event "6" must bring up the shut-down dialog; its button must finish the screen.
        cam.camera.pushEvent("6");
        AlertDialog off = waitForDialog("Device is off. This app will be shut down");
        off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noSdCard_asksForOne() throws Exception {
        // Without a card, each of the three buttons must only show the No SD Card dialog, and
        // nothing may record.
        cam.camera.setCardInserted(false);
        open();
        for (int button : new int[]{R.id.button_record, R.id.button_mode_switch, R.id.button_MovieEV}) {
            click(button);
            AlertDialog dialog = waitForDialog("No SD Card");
            dialog.dismiss();
        }
        assertFalse(cam.camera.isRecording());
        cam.camera.setCardInserted(true);
        click(R.id.button_record);
        (waitForDialog("No SD Card")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        Screens.settle();
        // With the card back and its dialog answered, one tap must start recording.
        click(R.id.button_record);
        waitUntil("recording with the card back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cam.camera.isRecording();
            }
        });
    }

    /**
     * Opens the live view, waits for a dialog with this title, presses its button and requires the
     * screen to finish. When freshState is true, NVTKitModel's private static state is first set
     * to 1 by reflection; false keeps the state the previous call left, which covers a second try.
     */
    private void turnedAway(String title, boolean freshState) throws Exception {
        if (freshState) {
            Field state = NVTKitModel.class.getDeclaredField("state");
            state.setAccessible(true);
            state.set(null, 1);
        }
        controller = Robolectric.buildActivity(VideoActivity.class).setup();
        screen = controller.get();
        (waitForDialog(title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void wrongCameras_areTurnedAway_evenWhenTheCheckIsLate_andOnTheSecondTry() throws Exception {
        // A wrong checksum answered 3000 ms late must still end in the wrong-device dialog.
        cam.camera.setWrongChecksum(true);
        cam.camera.setLateCheck(3000);
        turnedAway("Device is wrong. This app will be shut dwon", true);

        cam.camera.setWrongChecksum(false);
        // The second call turns away a camera that rejects verification; the third keeps the state
        // and drops the delay, so a second try must be refused too.
        cam.camera.setRejectVerify(true);
        turnedAway("Wrong command. This app will be shut dwon", true);
        cam.camera.setLateCheck(0);
        turnedAway("Wrong command. This app will be shut dwon", false);
        // None of the attempts may have started a recording.
        assertFalse(cam.camera.isRecording());
    }

    @Test
    public void lostCamera_asksToTryAgain() throws Exception {
        open();
        // Once the camera is silent, a mode change must fail with both a toast and the Connection
        // failed dialog; with the camera back, the dialog's button must restore the live view.
        cam.camera.setSilent(true);
        click(R.id.button_mode_switch);
        AlertDialog failed = waitForDialog("Connection failed");
        assertEquals("Change mode fail!!!", ShadowToast.getTextOfLatestToast());
        cam.camera.setSilent(false);
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the live view again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing() && player().isPlaying();
            }
        });
    }

    @Test
    public void slowCamera_timesOutAndRestarts() throws Exception {
        open();
        // With replies 3 s late, advancing the main looper's clock by 9 s must bring up the
        // timeout dialog.
        cam.camera.setReplyDelay(3000);
        click(R.id.button_mode_switch);
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofSeconds(9));
        AlertDialog timeout = waitForDialog("Connection timeout");
        cam.camera.setReplyDelay(0);
        timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        // The timeout button finishes this screen and starts a fresh VideoActivity.
        assertEquals(VideoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // the late answer ends the change here, not on the next test's camera
        waitUntil("the late mode change", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The delayed reply still reaches the camera, which ends in mode 0.
                return cam.camera.getMode() == 0;
            }
        });
    }

    @Test
    public void lostEventHeartbeat_waitsUntilItIsBack() throws Exception {
        open();
        waitForEventClient();
        // Dropping the event clients makes SocketHBModel's heartbeat fail, and the screen must
        // then show a progress dialog while it waits.
        cam.camera.dropEventClients();
        waitUntil("the wait dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // After the listener is removed, a resume must reconnect; the dialog must hide once
        // exactly one event client is back.
        NVTKitModel.removeWifiEventListener();
        controller.pause().resume();
        waitUntil("the dialog hidden", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing() && cam.camera.eventClientCount() == 1;
            }
        });
    }

    @Test
    public void noWifi_offersLocalMediaOrQuit() throws Exception {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // The negative button opens local media, and the screen finishes once that returns
        // canceled; the positive button finishes it directly.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            controller = Robolectric.buildActivity(VideoActivity.class).setup();
            screen = controller.get();
            (waitForDialog("No WiFi connection")).getButton(button).performClick();
            ShadowLooper.idleMainLooper();
            if (button == DialogInterface.BUTTON_NEGATIVE) {
                Intent local = shadowOf(screen).getNextStartedActivity();
                assertEquals(LocalFilesActivity.class.getName(), local.getComponent().getClassName());
                shadowOf(screen).receiveResult(local, android.app.Activity.RESULT_CANCELED, null);
            }
            assertTrue(screen.isFinishing());
        }

        // Wi-Fi on, no camera: the same dialog; the resume workers waiting on the check end with the screen
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        cam.camera.setSilent(true);
        controller = Robolectric.buildActivity(VideoActivity.class).setup();
        screen = controller.get();
        // A second resume starts another set of workers waiting on the camera check.
        controller.pause().resume();
        (waitForDialog("No WiFi connection")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.pause().stop().destroy();
        waitUntil("the resume workers ended", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looks through every thread for one sleeping inside an inner class of
                // VideoActivity (stack text containing "VideoActivity$"); none may remain after
                // destroy.
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    if (stack.length > 1 && stack[0].getMethodName().startsWith("sleep")
                            && java.util.Arrays.toString(stack).contains(VideoActivity.class.getName() + "$")) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Makes WifiAPUtil's reflective call to isWifiApEnabled report the hotspot as on.
     */
    @Implements(WifiManager.class)
    public static class HotspotOn extends ShadowWifiManager {
        @Implementation
        protected boolean isWifiApEnabled() {
            return true;
        }
    }

    @Test
    @Config(shadows = HotspotOn.class)
    public void phoneHotspot_findsTheCameraByItsSavedAddress() throws Exception {
        controller = Robolectric.buildActivity(VideoActivity.class).setup();
        screen = controller.get();
        // With the hotspot on and no saved camera MAC, the camera cannot be found.
        waitForDialog("Device not found. This app will be shut down");
        controller.pause().stop().destroy();

        // An ARP table in the kernel's column layout; checkDeviceConnect needs at least six fields
        // and a colon-separated MAC in field 3, and it takes field 0 as the address.
        File arp = File.createTempFile("arp", "");
        FileWriter out = new FileWriter(arp);
        out.write("IP address       HW type     Flags       HW address            Mask     Device\n"
                + Util.getDeciceIP() + "        0x1         0x2         aa:bb:cc:dd:ee:01     *        wlan0\n");
        out.close();
        Field table = WifiAPUtil.class.getDeclaredField("arpTable");
        table.setAccessible(true);
        Object realTable = table.get(null);
        // The private static path is swapped here and restored in finally, so later tests read the
        // real table.
        table.set(null, arp.getPath());
        try {
            // The saved MAC is upper case and the table's is lower case; they match because
            // checkDeviceConnect compares them ignoring case.
            RuntimeEnvironment.getApplication().getSharedPreferences("device_info", Context.MODE_PRIVATE)
                    .edit().putString("device_mac", "AA:BB:CC:DD:EE:01").commit();
            open();
            assertEquals("rtsp://127.0.0.1/xxx.mov", player().getMedia().getUri().toString());
        } finally {
            table.set(null, realTable);
            arp.delete();
        }
    }

    @Test
    public void menu_changesASetting_andAWifiNameClosesTheLiveView() throws Exception {
        open();
        click(R.id.button_menu);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        final ListView list = (ListView) menu.findViewById(R.id.menu_list);
        waitUntil("the menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Fourteen entries and at least one child view mean the menu has loaded from the
                // camera and been laid out.
                return list.getAdapter().getCount() == 14 && list.getChildCount() > 0;
            }
        });
        // Row 4 is Exposure, shown as 0.0; choosing item 5 in its dialog must set setting 2005 to
        // 5 and show -1.3.
        int exposure = 4;
        assertEquals("Exposure", ((Map) list.getAdapter().getItem(exposure)).get("title"));
        assertEquals("0.0", ((Map) list.getAdapter().getItem(exposure)).get("value"));
        list.performItemClick(null, exposure, exposure);
        AlertDialog choice = waitForDialog("Exposure");
        choice.getListView().performItemClick(null, 5, 5);
        ShadowLooper.idleMainLooper();
        waitUntil("EV -1.3", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "5".equals(cam.camera.getSetting("2005")) && "-1.3".equals(((Map) list.getAdapter().getItem(4)).get("value"));
            }
        });

        // An empty name is refused with a toast; MY CAM is then sent, so the name command 3003
        // runs once and the menu finishes with RESULT_WIFI_CHANGED.
        for (String typed : new String[]{"", "MY CAM"}) {
            list.performItemClick(null, 12, 12);
            AlertDialog name = waitForDialog("Wi-Fi name");
            ((EditText) ((android.view.ViewGroup) name.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(typed);
            name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Enter a value", ShadowToast.getTextOfLatestToast());
        waitUntil("the new name and the menu closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "MY CAM".equals(cam.camera.getSsid()) && menu.isFinishing();
            }
        });
        assertEquals(1, cam.camera.commandCount(3003));
        assertEquals(MenuActivity.RESULT_WIFI_CHANGED, shadowOf(menu).getResultCode());
        // Handing that result to the live view must close it.
        shadowOf(screen).receiveResult(intent, shadowOf(menu).getResultCode(), null);
        assertTrue(screen.isFinishing());
    }
}
