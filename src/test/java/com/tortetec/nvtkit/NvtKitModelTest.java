/*
 * Exercises NVTKitModel and NvtKitClient against the camera held by CameraRule: init outcomes,
 * settings round trips, queries, file handling, and the event socket with its heartbeat. Event
 * messages reach a Handler on a separate HandlerThread, which copies each message's obj text into
 * a blocking queue, so tests can wait for them with a timeout. setUp and tearDown set
 * DeviceVerifier.available back to true and stop the heartbeat and event listener, since these are
 * static and would otherwise carry over to the next test.
 */
package com.tortetec.nvtkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CameraRule;

/**
 * The nvtkit facade and its client against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NvtKitModelTest {

    @Rule
    public CameraRule cam = new CameraRule();

    /**
     * The handler thread adds and the test thread polls, so the queue must be thread-safe.
     */
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
    private HandlerThread thread;
    private Handler handler;

    @Before
    public void setUp() {
        // The flag is static, so it is set before each test and again in tearDown.
        DeviceVerifier.available = true;
        thread = new HandlerThread("events");
        thread.start();
        // The handler runs on the events thread's looper, not the main looper, so messages arrive
        // while the test thread blocks in poll.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.obj.toString());
            }
        };
    }

    @After
    public void tearDown() {
        SocketHBModel.stop();
        NVTKitModel.removeWifiEventListener();
        thread.quit();
        DeviceVerifier.available = true;
    }

    @Test
    public void init_genuineCamera_succeedsWithBothHeartbeats() {
        // A camera that passes verification gives INIT_SUCCESS and reports both the socket
        // heartbeat capability and the app session function.
        new NVTKitModel(RuntimeEnvironment.getApplication());
        assertEquals(NVTKitModel.INIT_SUCCESS, NVTKitModel.getInitState());
        assertTrue(NVTKitModel.qryDeviceCapForSocketHB());
        assertTrue(NVTKitModel.devAPPSessionFuncEnabled());
        assertEquals("success", NVTKitModel.devHeartBeat());
    }

    @Test
    public void init_failingCameras_giveTheirStates() {
        // Each failure maps to its own state: a wrong checksum marks the device unknown but leaves
        // commands working, silence gives a connection failure with no heartbeat, and a rejected
        // verify gives a bad-command state after which commands return null.
        cam.camera.setWrongChecksum(true);
        new NVTKitModel(RuntimeEnvironment.getApplication());
        assertEquals(NVTKitModel.INIT_FAIL_UNKNOWN_DEVICE, NVTKitModel.getInitState());
        assertNotNull("a wrong checksum leaves the commands open", NVTKitModel.qryMode());

        cam.camera.setSilent(true);
        new NVTKitModel(RuntimeEnvironment.getApplication());
        assertEquals(NVTKitModel.INIT_FAIL_CONNECTION_FAIL, NVTKitModel.getInitState());
        assertFalse(NVTKitModel.qryDeviceCapForSocketHB());
        assertNull(NVTKitModel.devHeartBeat());

        // Silence is switched off again so the reject case reaches the verify step instead of
        // failing on connection.
        cam.camera.setSilent(false);
        cam.camera.setRejectVerify(true);
        new NVTKitModel(RuntimeEnvironment.getApplication());
        assertEquals(NVTKitModel.INIT_FAIL_BAD_COMMAND, NVTKitModel.getInitState());
        assertNull("a rejecting camera closes the commands", NVTKitModel.qryMode());
    }

    @Test
    public void settings_reachTheCamerasState() {
        assertEquals("success", NVTKitModel.changeMode(NVTKitModel.MODE_PHOTO));
        assertEquals(0, cam.camera.getMode());
        assertEquals("success", NVTKitModel.setMovieEV("5"));
        assertEquals("success", NVTKitModel.setPhotoSize("2"));
        assertEquals("success", NVTKitModel.setMovieRecordSize("1"));
        assertEquals("success", NVTKitModel.setMovieCyclicRec("3"));
        assertEquals("success", NVTKitModel.setMovieWDR(true));
        assertEquals("success", NVTKitModel.setMovieMotionDet(true));
        assertEquals("success", NVTKitModel.setMovieAudio(false));
        assertEquals("success", NVTKitModel.setMovieDTOSD(false));
        assertEquals("success", NVTKitModel.setMovieGSensorSens("3"));
        assertEquals("success", NVTKitModel.setPowerOffTime("2"));
        assertEquals("success", NVTKitModel.setDeviceLanguage("1"));
        assertEquals("success", NVTKitModel.setTVFormat("1"));
        // Each pair is a camera setting key and the value the setter above must leave there;
        // booleans are stored as 1 or 0, so WDR and motion detection give 1 while
        // setMovieAudio(false) and setMovieDTOSD(false) give 0.
        String[][] expected = {{"2005", "5"}, {"1002", "2"}, {"2002", "1"}, {"2003", "3"}, {"2004", "1"},
                {"2006", "1"}, {"2007", "0"}, {"2008", "0"}, {"2011", "3"}, {"3007", "2"}, {"3008", "1"}, {"3009", "1"}};
        for (String[] e : expected) {
            assertEquals("cmd " + e[0], e[1], cam.camera.getSetting(e[0]));
        }
        // An EV option the camera's menu does not list is refused with null.
        assertNull("an option the menu lacks is refused", NVTKitModel.setMovieEV("9"));

        assertEquals("success", NVTKitModel.netSetSSID("MYCAM"));
        assertEquals("success", NVTKitModel.netSetPassword("secret99"));
        // Date and time parts go as separate strings and come back joined with hyphens.
        assertEquals("success", NVTKitModel.setMovieDate("2024", "03", "05"));
        assertEquals("success", NVTKitModel.setMovieTime("14", "07", "09"));
        assertEquals("success", NVTKitModel.set_station_mode(true));
        assertEquals("success", NVTKitModel.send_hotspot_ssid_pwd("MY PHONE", "p&w#1"));
        assertEquals("MYCAM", cam.camera.getSsid());
        assertEquals("secret99", cam.camera.getPassphrase());
        assertEquals("2024-03-05", cam.camera.getDate());
        assertEquals("14-07-09", cam.camera.getTime());
        assertTrue(cam.camera.isStationMode());
        assertEquals("MY PHONE:p&w#1", cam.camera.getHotspot());

        // The reset brings EV from the 5 set above back to 3.
        assertEquals("success", NVTKitModel.devSysReset());
        assertEquals("3", cam.camera.getSetting("2005"));
        // Closing and reopening the app session must flip the closed query each way.
        assertEquals("success", NVTKitModel.devAPPSessionClose());
        assertTrue(NVTKitModel.devAPPSessionQryIsClosed());
        assertEquals("success", NVTKitModel.devAPPSessionOpen());
        assertFalse(NVTKitModel.devAPPSessionQryIsClosed());
    }

    @Test
    public void queries_returnWhatTheCameraHolds() {
        // Setting EV first shows that qryDeviceStatus reads live state; key 2016 stays 0 because
        // nothing is recording.
        NVTKitModel.setMovieEV("1");
        Map status = NVTKitModel.qryDeviceStatus();
        assertEquals("1", status.get("2005"));
        assertEquals("0", status.get("2016"));
        assertEquals("WIFICAM_0001", NVTKitModel.qrySSID().get("ssid"));
        assertEquals("12345678", NVTKitModel.qrySSID().get("passphrase"));
        assertEquals("1", NVTKitModel.qryMode());
        assertEquals("1", NVTKitModel.qryCardStatus());
        // The battery level is read back exactly as the camera holds it.
        cam.camera.setBattery("4");
        assertEquals("4", NVTKitModel.qryBatteryStatus());
        assertEquals("STANDIN_V1.0", NVTKitModel.qryFWVersion());
        assertNotNull(NVTKitModel.qryMaxPhotoNum());
        assertNotNull(NVTKitModel.qryMaxRecSec());
        assertNotNull(NVTKitModel.qryDiskSpace());
        assertEquals("0", NVTKitModel.qryRecTime());
        assertEquals("0", NVTKitModel.qryDeviceCapForTVOut());
        assertTrue(NVTKitModel.devQryFWUploadURL().startsWith("http://"));
        assertNotNull(NVTKitModel.qryStatus());

        // Record sizes come as parallel lists of names and indexes; entry 0 is 1080FHD with index
        // 0.
        ParseResult sizes = NVTKitModel.qryDeviceRecSizeList();
        assertEquals("1080FHD", sizes.getRecInfoList().get(0));
        assertEquals("0", sizes.getRecIndexList().get(0));

        Map links = NVTKitModel.get_liveView_FMT();
        assertEquals("rtsp://127.0.0.1/xxx.mov", links.get("MovieLiveViewLink"));
        assertEquals("http://127.0.0.1:8192", links.get("PhotoLiveViewLink"));

        // Options are keyed by command and then a two-digit index; 1002 runs from 12M at 00 to VGA
        // at 05.
        TreeMap menu = NVTKitModel.qryMenuItemList();
        assertEquals("12M", ((Map) menu.get("1002")).get("00"));
        assertEquals("VGA", ((Map) menu.get("1002")).get("05"));

        // Removing the card switches the card status from 1 to 0.
        cam.camera.setCardInserted(false);
        assertEquals("0", NVTKitModel.qryCardStatus());
    }

    @Test
    public void files_takenRecordedListedAndDeleted() throws Exception {
        // takePhoto returns the file's path on drive A and the remaining free picture count.
        Map photo = NVTKitModel.takePhoto();
        assertTrue(((String) photo.get("FPATH")).startsWith("A:\\CARDV\\PHOTO\\"));
        assertNotNull(photo.get("FREEPICNUM"));

        assertEquals("success", NVTKitModel.recordStart());
        assertTrue(cam.camera.isRecording());
        // Key 2016 in the status map reads 1 while recording.
        assertEquals("1", NVTKitModel.qryDeviceStatus().get("2016"));
        // The still taken during recording adds a file, so the list holds 3: two photos and the
        // .MOV last.
        assertEquals("success", NVTKitModel.takePictureOnRecord());
        assertEquals("success", NVTKitModel.recordStop());
        assertFalse(cam.camera.isRecording());

        java.util.ArrayList<FileItem> files = NVTKitModel.getFileList().getFileItemList();
        assertEquals(3, files.size());
        assertTrue(files.get(2).getName().endsWith(".MOV"));
        // toListItem builds the URL that the info, thumbnail and screen image fetches all take.
        String url = files.get(0).toListItem().getUrl();
        assertNotNull(NVTKitModel.getFileInfoFromUrl(url));
        assertNotNull(NVTKitModel.getThumbnailImageFromURL(url));
        assertNotNull(NVTKitModel.getScreenImageFromURL(url));

        String fpath = (String) photo.get("FPATH");
        assertEquals("success", NVTKitModel.delFileFromUrl(URLEncoder.encode(fpath, "ISO-8859-1")));
        // Dropping the three-character drive prefix and turning backslashes into slashes gives the
        // file's place under the media folder, so A:\CARDV\PHOTO\x.JPG becomes CARDV/PHOTO/x.JPG.
        assertFalse(new File(cam.media, fpath.substring(3).replace('\\', '/')).exists());
        assertEquals(2, NVTKitModel.getFileList().getFileItemList().size());
        assertEquals("success", NVTKitModel.delAllDeviceFile());
        assertEquals(0, cam.camera.files().size());

        // Without a card both taking a photo and starting a recording return null.
        cam.camera.setCardInserted(false);
        assertNull(NVTKitModel.takePhoto());
        assertNull(NVTKitModel.recordStart());
    }

    @Test
    public void cameraEvents_reachTheHandler() throws Exception {
        // Registering the listener makes the client connect to the camera's event side; waitFor
        // holds until the camera counts one client.
        NVTKitModel.setWifiEventListener(handler);
        waitFor(1, "event client");
        cam.camera.pushEvent("6");
        assertEquals("6", messages.poll(5, TimeUnit.SECONDS));
        Thread.sleep(200);
        // An AutoTest event reaches the handler as its parameters joined with &.
        cam.camera.pushAutoTest("2", "3");
        assertEquals("2&3", messages.poll(5, TimeUnit.SECONDS));
        NVTKitModel.removeWifiEventListener();
        waitFor(0, "event client gone");
        // The socket's close can trail the camera's count, so poll up to 40 × 50 ms = 2 s.
        for (int i = 0; i < 40 && !NvtKitClient.socket.isClosed(); i++) {
            Thread.sleep(50);
        }
        assertTrue("event socket closed", NvtKitClient.socket.isClosed());
    }

    @Test
    public void socketHeartbeat_reportsLossAndReturn() throws Exception {
        // With socket heartbeat forced on, dropping the camera's event clients must make the model
        // post "SocketHBModel on" within 12 s, and registering again through
        // resetWifiEventListener must then bring "SocketHBModel off".
        NVTKitModel.isSocketHeartbeatAble = true;
        NVTKitModel.setWifiEventListener(handler);
        waitFor(1, "event client");
        new SocketHBModel(handler);
        cam.camera.dropEventClients();
        assertEquals("SocketHBModel on", messages.poll(12, TimeUnit.SECONDS));
        NVTKitModel.removeWifiEventListener();
        Thread.sleep(300);
        NVTKitModel.resetWifiEventListener();
        assertEquals("SocketHBModel off", messages.poll(12, TimeUnit.SECONDS));
    }

    /**
     * Polls the camera's event client count every 50 ms for up to 5 s, then asserts it with the
     * message so a timeout names what was awaited.
     */
    private void waitFor(int clients, String what) throws InterruptedException {
        for (int i = 0; i < 100 && cam.camera.eventClientCount() != clients; i++) {
            Thread.sleep(50);
        }
        assertEquals(what, clients, cam.camera.eventClientCount());
    }
}
