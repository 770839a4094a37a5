/*
 * Collects in one mutable bean every value a reply parser may set: the command, status, value and
 * string texts, the Wi-Fi SSID and passphrase, the recording index and info lists, the file list
 * and a device-status map. Nothing has a default, so a field whose setter was never called reads
 * as null, and a reader must check for null whatever a reply did not produce.
 */
package com.tortetec.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * What the parsers read from one camera reply.
 */
public class ParseResult {
    private String cmd;
    private String status;
    private String value;
    private String string;
    private String SSID;
    private String PASSPHRASE;
    private ArrayList<String> recIndexList;
    private ArrayList<String> recInfoList;
    private ArrayList<FileItem> fileItemList;
    /**
     * A raw Map with no key or value types; what its entries hold depends entirely on what the
     * setter was given.
     */
    private Map deviceStatusMap;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getPASSPHRASE() {
        return PASSPHRASE;
    }

    public void setPASSPHRASE(String PASSPHRASE) {
        this.PASSPHRASE = PASSPHRASE;
    }

    public ArrayList<String> getRecIndexList() {
        return recIndexList;
    }

    public void setRecIndexList(ArrayList<String> recIndexList) {
        this.recIndexList = recIndexList;
    }

    public ArrayList<String> getRecInfoList() {
        return recInfoList;
    }

    public void setRecInfoList(ArrayList<String> recInfoList) {
        this.recInfoList = recInfoList;
    }

    public ArrayList<FileItem> getFileItemList() {
        return fileItemList;
    }

    /**
     * The list is stored as given, not copied, so later changes to the caller's list show here
     * too, and the same holds for the other list and map setters.
     */
    public void setFileItemList(ArrayList<FileItem> fileItemList) {
        this.fileItemList = fileItemList;
    }

    public Map getDeviceStatusMap() {
        return deviceStatusMap;
    }

    public void setDeviceStatusMap(Map deviceStatusMap) {
        this.deviceStatusMap = deviceStatusMap;
    }
}
