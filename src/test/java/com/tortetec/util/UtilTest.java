package com.tortetec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortetec.album.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void exactWord_matchesOnlyWhereNotGluedToLettersOrDigits() {
        assertTrue(Util.isContainExactWord("A.JPG", "JPG"));
        assertTrue(Util.isContainExactWord("2&1", "&"));
        assertTrue(Util.isContainExactWord("<Status>-256</Status>", "-256"));
        assertTrue(Util.isContainExactWord("SocketHBModel on", "on"));
        assertTrue(Util.isContainExactWord("AJPG x.JPG", "JPG"));
        assertFalse(Util.isContainExactWord("AJPG", "JPG"));
        assertFalse(Util.isContainExactWord("JPGS", "JPG"));
        assertFalse(Util.isContainExactWord("-2567", "-256"));
        assertFalse(Util.isContainExactWord("SocketHBModel off", "on"));
    }

    @Test
    public void cameraFile_becomesItemServedUnderDeviceAddress() {
        ListItem item = new FileItem("A.JPG", "A:\\CARDV\\PHOTO\\A.JPG", "10", "1", "t").toListItem();
        assertEquals("http://" + Util.getDeciceIP() + "/CARDV/PHOTO/A.JPG", item.getUrl());
        assertEquals("A:\\CARDV\\PHOTO\\A.JPG", item.getFpath());
        assertEquals("A.JPG", item.getName());
        assertEquals(-1, item.progress);
        assertEquals(item, new ListItem(item.getUrl()));
        assertTrue(item.select());
        assertFalse(item.select());
        assertEquals(item.getUrl() + "?custom=1&cmd=4001", ThumbUtil.getThumb(item.getUrl()));
        assertEquals("file:///x/A.JPG", ThumbUtil.getThumb("file:///x/A.JPG"));
    }
}
