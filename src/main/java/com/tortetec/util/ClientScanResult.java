/*
 * Holds one hotspot client's IP address, hardware address, device string and reachability. They
 * are set once in the constructor and only read through getters, so an instance never changes
 * after it is created.
 */
package com.tortetec.util;

/**
 * One client of the phone's hotspot, as the ARP table lists it.
 */
public class ClientScanResult {
    private String ipAddr;
    private String hwAddr;
    private String device;
    private boolean reachable;

    public ClientScanResult(String ipAddr, String hwAddr, String device, boolean reachable) {
        this.ipAddr = ipAddr;
        this.hwAddr = hwAddr;
        this.device = device;
        this.reachable = reachable;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public String getHWAddr() {
        return hwAddr;
    }

    public String getDevice() {
        return device;
    }

    public boolean isReachable() {
        return reachable;
    }
}
