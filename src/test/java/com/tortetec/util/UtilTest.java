/*
 * Runs under Robolectric and checks four things: Util's exact-word match, the conversion of a
 * camera file entry into a list item with its url and thumbnail link, WifiAPUtil's reading of the
 * Wi-Fi state, and its scan for a given MAC among the hotspot's clients.
 */
package com.tortetec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortetec.album.ListItem;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void exactWord_matchesOnlyWhereNotGluedToLettersOrDigits() {
        // A match counts when the characters on each side are not letters or digits. The dot in
        // "A.JPG" and the tags around "-256" bound the word, and "AJPG x.JPG" still matches
        // through its second, bounded occurrence.
        assertTrue(Util.isContainExactWord("A.JPG", "JPG"));
        assertTrue(Util.isContainExactWord("2&1", "&"));
        assertTrue(Util.isContainExactWord("<Status>-256</Status>", "-256"));
        assertTrue(Util.isContainExactWord("SocketHBModel on", "on"));
        assertTrue(Util.isContainExactWord("AJPG x.JPG", "JPG"));
        // A letter or digit glued to either side rejects the match, as in "AJPG", "JPGS" and
        // "-2567".
        assertFalse(Util.isContainExactWord("AJPG", "JPG"));
        assertFalse(Util.isContainExactWord("JPGS", "JPG"));
        assertFalse(Util.isContainExactWord("-2567", "-256"));
        assertFalse(Util.isContainExactWord("SocketHBModel off", "on"));
    }

    @Test
    public void cameraFile_becomesItemServedUnderDeviceAddress() {
        // The camera path's drive letter and backslashes become a url path under the device
        // address, while getFpath keeps the raw path.
        ListItem item = new FileItem("A.JPG", "A:\\CARDV\\PHOTO\\A.JPG", "10", "1", "t").toListItem();
        assertEquals("http://" + Util.getDeciceIP() + "/CARDV/PHOTO/A.JPG", item.getUrl());
        assertEquals("A:\\CARDV\\PHOTO\\A.JPG", item.getFpath());
        assertEquals("A.JPG", item.getName());
        // A fresh item starts with progress -1. It is expected to equal a new ListItem built from
        // its url alone.
        assertEquals(-1, item.progress);
        assertEquals(item, new ListItem(item.getUrl()));
        // select is expected to return true on the first call and false on the second.
        assertTrue(item.select());
        assertFalse(item.select());
        // A camera url gets the thumbnail query appended, while a local file url comes back
        // unchanged.
        assertEquals(item.getUrl() + "?custom=1&cmd=4001", ThumbUtil.getThumb(item.getUrl()));
        assertEquals("file:///x/A.JPG", ThumbUtil.getThumb("file:///x/A.JPG"));
    }

    @Test
    public void wifi_hotspotOffAndTheCameraAsAccessPoint() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The shadowed connection reports this BSSID, and getDeviceMac is expected to return it.
        WifiInfo info = ShadowWifiInfo.newInstance();
        org.robolectric.Shadows.shadowOf(info).setBSSID("aa:bb:cc:00:11:22");
        org.robolectric.Shadows.shadowOf(wifi).setConnectionInfo(info);
        WifiAPUtil util = new WifiAPUtil(app);
        assertTrue(util.isWiFiEnabled());
        assertEquals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED, util.getWifiApState());
        assertEquals("aa:bb:cc:00:11:22", util.getDeviceMac());
        wifi.setWifiEnabled(false);
        assertFalse(util.isWiFiEnabled());

        // The callbacks may arrive on another thread, so their results go through a queue of two.
        // The test polls that queue with a ten-second limit for each result.
        final BlockingQueue<Object> found = new ArrayBlockingQueue<Object>(2);
        util.checkDeviceConnect("aa:bb:cc:00:11:22", false, new FinishScanListener() {
            @Override
            public void onFinishScan(ArrayList<ClientScanResult> clients) {
                found.add(clients);
            }

            @Override
            public void onDeviceConnect(String device_ip) {
                // A null address is recorded as "none" because ArrayBlockingQueue refuses null
                // elements.
                found.add(device_ip == null ? "none" : device_ip);
            }
        });
        // The client list is expected first and the connect callback second. The MAC is absent
        // from the clients, so the address passed is null.
        assertTrue(found.poll(10, TimeUnit.SECONDS) instanceof ArrayList);
        assertEquals("a camera missing from the hotspot's clients", "none", found.poll(10, TimeUnit.SECONDS));
    }
}
