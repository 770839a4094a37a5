/*
 * Drives the static facade in com.tortetec.function (NVTKitModel, CameraApi, CamImageLoader)
 * against the camera that CameraRule supplies, and checks each result both through the facade's
 * return value and through the camera's own recorded state. Each test gets a fresh rule, so
 * recording, settings and stored files start over per test. Commands report "success" or null, and
 * queries return maps, strings or ParseResult objects. The camera's silent and garbled switches
 * drive the null paths.
 */
package com.tortetec.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortetec.nvtkit.NvtKitClient;
import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CameraRule;

/**
 * The function facade (NVTKitModel over CameraApi) against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionNVTKitModelTest {

    /**
     * The rule owns the camera and its media folder; tests read cam.camera to confirm what a
     * command changed and cam.media to find files on disk.
     */
    @Rule
    public CameraRule cam = new CameraRule();

    @Test
    public void mendedCommands_reachTheirSettings() {
        // One start and stop pair must leave one stored file, so the count also checks that the
        // stop closed the recording.
        assertEquals("success", NVTKitModel.recordStart());
        assertTrue(cam.camera.isRecording());
        assertEquals("success", NVTKitModel.recordStop());
        assertFalse(cam.camera.isRecording());
        assertEquals(1, cam.camera.files().size());

        // Each setter's value is read back under a numeric key on the camera: EV under 2005,
        // G-sensor sensitivity under 2011, power-off time under 3007 and language under 3008.
        assertEquals("success", NVTKitModel.setMovieEV("2"));
        assertEquals("success", NVTKitModel.setMovieGSensorSens("3"));
        assertEquals("success", NVTKitModel.setPowerOffTime("2"));
        assertEquals("success", NVTKitModel.setDeviceLanguage("1"));
        assertEquals("2", cam.camera.getSetting("2005"));
        assertEquals("3", cam.camera.getSetting("2011"));
        assertEquals("2", cam.camera.getSetting("3007"));
        assertEquals("1", cam.camera.getSetting("3008"));

        assertEquals("success", NVTKitModel.netSetSSID("NEWCAM"));
        assertEquals("NEWCAM", cam.camera.getSsid());
        assertEquals("success", NVTKitModel.set_station_mode(true));
        assertTrue(cam.camera.isStationMode());
        // The name and password hold a space, an ampersand and a hash, which would split or cut a
        // query string if sent raw; the camera must still store them joined by a colon exactly as
        // given.
        assertEquals("success", NVTKitModel.send_hotspot_ssid_pwd("MY PHONE", "p&w#1"));
        assertEquals("MY PHONE:p&w#1", cam.camera.getHotspot());
    }

    @Test
    public void stateAndQueries_comeFromTheCamera() throws Exception {
        // Constructing the nvtkit model runs its init against the camera, and the function
        // facade's getInitState must then report that same outcome.
        new com.tortetec.nvtkit.NVTKitModel(RuntimeEnvironment.getApplication());
        assertEquals(NVTKitModel.INIT_SUCCESS, NVTKitModel.getInitState());
        assertTrue(NVTKitModel.devAPPSessionFuncEnabled());
        assertTrue(NVTKitModel.qryDeviceCapForSocketHB());
        assertTrue(NVTKitModel.isConnected());
        assertEquals("success", NVTKitModel.devHeartBeat());

        assertEquals("success", NVTKitModel.setMovieRecordSize("2"));
        assertEquals("success", NVTKitModel.setMovieWDR(true));
        // setMovieRecordSize("2") shows up under 2002 and setMovieWDR(true) under 2004 as "1", so
        // a boolean setting travels as 1 or 0.
        assertEquals("2", NVTKitModel.qryDeviceStatus().get("2002"));
        assertEquals("1", NVTKitModel.qryDeviceStatus().get("2004"));
        assertEquals("WIFICAM_0001", NVTKitModel.qrySSID().get("ssid"));
        assertEquals("1", NVTKitModel.qryCardStatus());
        assertEquals("0", NVTKitModel.qryBatteryStatus());
        assertEquals("WVGA", NVTKitModel.qryDeviceRecSizeList().getRecInfoList().get(2));
        // The menu list is a map of maps, keyed by command and then by a two-digit option index;
        // option 01 of 2002 is the 720P entry.
        assertEquals("720P", ((Map) NVTKitModel.qryMenuItemList().get("2002")).get("01"));
        assertEquals("rtsp://127.0.0.1/xxx.mov", NVTKitModel.get_liveView_FMT().get("MovieLiveViewLink"));
        // Constructing ProfileItem fills the static list_capturesize, which must hold the capture
        // sizes in this order.
        new ProfileItem();
        assertEquals(java.util.Arrays.asList("12M", "10M", "8M", "5M", "3M", "VGA"), ProfileItem.list_capturesize);
        assertEquals("success", NVTKitModel.changeMode(NVTKitModel.MODE_PHOTO));
        // After the switch to MODE_PHOTO the camera must report mode "0".
        assertEquals("0", NVTKitModel.qryMode());

        // Entry 0 of the file list must be the photo takePhoto just returned.
        Map photo = NVTKitModel.takePhoto();
        List<FileItem> files = NVTKitModel.getFileList().getFileItemList();
        assertEquals(photo.get("NAME"), files.get(0).getName());
        // The path holds backslashes and a drive colon, so it is URL-encoded in ISO-8859-1 before
        // delFileFromUrl puts it in a request; the count dropping to 0 shows the file was removed.
        assertEquals("success", NVTKitModel.delFileFromUrl(URLEncoder.encode(files.get(0).getFpath(), "ISO-8859-1")));
        assertEquals(0, cam.camera.files().size());
    }

    @Test
    public void silentCamera_answersNothing() {
        // A silent camera answers no request, so isConnected is false and each command or query
        // yields null instead of throwing.
        cam.camera.setSilent(true);
        assertFalse(NVTKitModel.isConnected());
        assertNull(NVTKitModel.devHeartBeat());
        assertNull(NVTKitModel.qryMode());
        assertNull(NVTKitModel.qryDeviceStatus());
    }

    @Test
    public void garbledReplies_giveNull() {
        // Garbled replies reach the parsers but cannot be read, and each query here must return
        // null rather than a partial result.
        cam.camera.setGarbled(true);
        assertNull(NVTKitModel.qryMaxPhotoNum());
        assertNull(NVTKitModel.qryDeviceStatus());
        assertNull(NVTKitModel.qrySSID());
    }

    @Test
    public void heartbeat_goesOverTheEventSocket() throws Exception {
        // A one-element array lets the anonymous listener count onHBReturn calls from inside its
        // method.
        final int[] lost = {0};
        CameraApi.setHeartbeatModel(new SocketHBModel(null) {
            @Override
            public void onHBReturn() {
                lost[0]++;
            }
        });
        // Stop any running heartbeat and remember the event socket, then register the listener so
        // the client opens a new one; the loop waits up to 100 × 50 ms = 5 s for the socket field
        // to change.
        SocketHBModel.stop();
        Socket old = NvtKitClient.socket;
        com.tortetec.nvtkit.NVTKitModel.setWifiEventListener(null);
        for (int i = 0; i < 100 && NvtKitClient.socket == old; i++) {
            Thread.sleep(50);
        }
        // The heartbeat goes over the new event socket and must not call onHBReturn on the model
        // set above, so the count stays 0.
        CameraApi.sendHeartbeat();
        com.tortetec.nvtkit.NVTKitModel.removeWifiEventListener();
        assertEquals(0, lost[0]);
    }

    @Test
    public void fileList_overSax() throws Exception {
        // One photo and one recording must give two entries from the loader, the photo first and
        // the .MOV second.
        NVTKitModel.takePhoto();
        NVTKitModel.recordStart();
        NVTKitModel.recordStop();
        ParseResult result = CamImageLoader.loadFileList();
        List<FileItem> items = result.getFileItemList();
        assertEquals(2, items.size());
        File photo = cam.camera.files().get(0);
        assertEquals(photo.getName(), items.get(0).getName());
        // The path is the camera's A:\CARDV\PHOTO\ folder plus the name, and the size is the
        // file's length on disk as a decimal string.
        assertEquals("A:\\CARDV\\PHOTO\\" + photo.getName(), items.get(0).getFpath());
        assertEquals(String.valueOf(photo.length()), items.get(0).getSize());
        assertNotNull(items.get(0).getTime());
        assertTrue(items.get(1).getName().endsWith(".MOV"));

        // Without a card the list parses but is empty, while with no reply at all loadFileList
        // returns null, so callers can tell empty from absent.
        cam.camera.setCardInserted(false);
        assertEquals(0, CamImageLoader.loadFileList().getFileItemList().size());
        cam.camera.setSilent(true);
        assertNull(CamImageLoader.loadFileList());
    }

    @Test
    public void testPhoto_uploadsToTheCamera() throws Exception {
        Util.checkLocalFolder();
        // A five-byte local photo is the upload payload; the copy on the camera must have that
        // same length.
        FileOutputStream out = new FileOutputStream(new File(Util.local_photo_path, "2016_0810_162640_001A.JPG"));
        out.write("photo".getBytes());
        out.close();
        CameraApi.uploadTestPhoto(null, null);
        File uploaded = new File(cam.media, "2016_0810_162640_001A.JPG");
        assertEquals(5, uploaded.length());
        // The camera's copy is deleted before the nvtkit client's upload, so the second length
        // check proves that client sent the file too.
        uploaded.delete();
        com.tortetec.nvtkit.NvtKitClient.uploadPhoto(null, null);
        assertEquals(5, uploaded.length());
    }
}
