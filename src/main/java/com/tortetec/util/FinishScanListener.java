package com.tortetec.util;

import java.util.ArrayList;

/**
 * Told, on the scanning thread, which hotspot clients were found and the camera's address among
 * them (null when it is not there).
 */
public interface FinishScanListener {

    void onFinishScan(ArrayList<ClientScanResult> clients);

    void onDeviceConnect(String device_ip);
}
