package com.tortetec.util;

import com.tortetec.function.NVTKitModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * The camera's photo-size option names, read from its menu (cmd 3031) when an instance is made.
 */
public class ProfileItem {

    /** Names of the photo-size options (menu cmd 1002), in index order. */
    public static ArrayList<String> list_capturesize = new ArrayList<String>();

    /**
     * Blocks on the camera, so make it off the main thread.
     */
    public ProfileItem() {
        Map menu = NVTKitModel.qryMenuItemList();
        if (menu != null && menu.get("1002") != null) {
            list_capturesize = new ArrayList<String>(((Map<String, String>) menu.get("1002")).values());
        }
    }
}
