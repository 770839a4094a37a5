package com.tortetec.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * The phone's Wi-Fi and hotspot state, and the camera among the hotspot's clients.
 */
public class WifiAPUtil {

    private static final String TAG = "WifiAPUtil";

    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    /** The kernel's ARP table, which lists the hotspot's clients. */
    private static String arpTable = "/proc/net/arp";

    private final WifiManager mWifiManager;

    public WifiAPUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWiFiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * WifiManager keeps the hotspot state behind a hidden method, so it is read by reflection;
     * a failure reads as WIFI_AP_STATE_FAILED.
     */
    public WIFI_AP_STATE getWifiApState() {
        try {
            Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
            boolean enabled = (Boolean) method.invoke(mWifiManager);
            return enabled ? WIFI_AP_STATE.WIFI_AP_STATE_ENABLED : WIFI_AP_STATE.WIFI_AP_STATE_DISABLED;
        } catch (Exception e) {
            Log.e(TAG, "getWifiApState", e);
            return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
    }

    /**
     * The camera is the access point the phone is joined to, so its MAC is the BSSID.
     */
    public String getDeviceMac() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /**
     * Reads the hotspot's clients on a new thread, then tells the listener about them and about
     * the address of the one whose MAC is mac. With onlyReachables, clients that do not answer
     * are left out.
     */
    public void checkDeviceConnect(final String mac, final boolean onlyReachables, final FinishScanListener listener) {
        new Thread() {
            @Override
            public void run() {
                ArrayList<ClientScanResult> clients = new ArrayList<ClientScanResult>();
                String deviceIp = null;
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(arpTable));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] fields = line.trim().split(" +");
                        if (fields.length < 6 || !fields[3].matches("..:..:..:..:..:..")) {
                            continue;
                        }
                        boolean reachable = InetAddress.getByName(fields[0]).isReachable(1000);
                        if (onlyReachables && !reachable) {
                            continue;
                        }
                        clients.add(new ClientScanResult(fields[0], fields[3], fields[5], reachable));
                        if (fields[3].equalsIgnoreCase(mac)) {
                            deviceIp = fields[0];
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "checkDeviceConnect", e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.e(TAG, "checkDeviceConnect", e);
                        }
                    }
                }
                listener.onFinishScan(clients);
                listener.onDeviceConnect(deviceIp);
            }
        }.start();
    }
}
