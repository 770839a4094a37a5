/*
 * Feeds the same raw camera replies to each XML parser (CameraApi.parseResult and
 * parseSimpleResult, CamImageLoader.parseXmlResponse, NvtKitClient.parseResult) and asserts they
 * all pull out the same fields. Replies are fetched once over HTTP from the rule's camera, so
 * every parser sees exactly the same text. The last test covers event parameters and null or
 * truncated input.
 */
package com.tortetec.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tortetec.nvtkit.NvtKitClient;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraRule;

/**
 * The XML parsers of both clients on the camera's replies of each shape.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Rule
    public CameraRule cam = new CameraRule();

    /**
     * Builds the custom command URL from the device IP and returns the raw body, so the parsers
     * get the camera's exact text.
     */
    private String reply(int cmd) {
        return CameraApi.fetchBody("http://" + Util.getDeciceIP() + "/?custom=1&cmd=" + cmd);
    }

    @Test
    public void singleCommandReplies_giveStatusValueAndString() {
        // Four reply shapes: a plain status, a value, a string, and the unknown command 9999,
        // whose status comes back as -256.
        String[] replies = {reply(3016), reply(3019), reply(3012), reply(9999)};
        // Each row is one parser applied to the four replies, so the loop body checks every parser
        // with the same assertions.
        for (ParseResult[] results : new ParseResult[][]{
                {CameraApi.parseResult(replies[0]), CameraApi.parseResult(replies[1]), CameraApi.parseResult(replies[2]), CameraApi.parseResult(replies[3])},
                {CamImageLoader.parseXmlResponse(replies[0]), CamImageLoader.parseXmlResponse(replies[1]), CamImageLoader.parseXmlResponse(replies[2]), CamImageLoader.parseXmlResponse(replies[3])},
                {NvtKitClient.parseResult(replies[0]), NvtKitClient.parseResult(replies[1]), NvtKitClient.parseResult(replies[2]), NvtKitClient.parseResult(replies[3])},
                {CameraApi.parseSimpleResult(replies[0]), CameraApi.parseSimpleResult(replies[1]), CameraApi.parseSimpleResult(replies[2]), CameraApi.parseSimpleResult(replies[3])}}) {
            assertEquals("3016", results[0].getCmd());
            assertEquals("0", results[0].getStatus());
            assertEquals("0", results[1].getValue());
            assertEquals("STANDIN_V1.0", results[2].getString());
            assertEquals("-256", results[3].getStatus());
        }
        assertEquals("-256", CameraApi.getStatus(replies[3]));
        // getStatus gives an empty string, not null, when there is no reply.
        assertEquals("", CameraApi.getStatus(null));
    }

    @Test
    public void listReplies_giveStatusMapFilesWifiAndSizes() {
        // Taking a photo first gives the 3015 file list an entry to compare.
        com.tortetec.function.NVTKitModel.takePhoto();
        String status = reply(3014), files = reply(3015), wifi = reply(3029), sizes = reply(3030);
        // parseSimpleResult is left out here; only the three full parsers are checked on
        // list-shaped replies.
        for (ParseResult[] results : new ParseResult[][]{
                {CameraApi.parseResult(status), CameraApi.parseResult(files), CameraApi.parseResult(wifi), CameraApi.parseResult(sizes)},
                {CamImageLoader.parseXmlResponse(status), CamImageLoader.parseXmlResponse(files), CamImageLoader.parseXmlResponse(wifi), CamImageLoader.parseXmlResponse(sizes)},
                {NvtKitClient.parseResult(status), NvtKitClient.parseResult(files), NvtKitClient.parseResult(wifi), NvtKitClient.parseResult(sizes)}}) {
            assertEquals("3", results[0].getDeviceStatusMap().get("2005"));
            assertEquals(cam.camera.files().get(0).getName(), results[1].getFileItemList().get(0).getName());
            assertEquals("WIFICAM_0001", results[2].getSSID());
            assertEquals("12345678", results[2].getPASSPHRASE());
            assertEquals("720P", results[3].getRecInfoList().get(1));
            assertEquals("1", results[3].getRecIndexList().get(1));
        }
    }

    @Test
    public void eventParams_andBrokenReplies() {
        String autoTest = "<Function><Cmd>AutoTest</Cmd><Par1>2</Par1><Par2>3</Par2></Function>";
        // Par1 and Par2 are joined with & in order, a lone Par1 comes back by itself, and null
        // input gives null.
        assertEquals("2&3", CameraApi.parseParams(autoTest));
        assertEquals("5", CameraApi.parseParams("<Function><Par1>5</Par1></Function>"));
        assertNull(CameraApi.parseParams(null));
        // A truncated document yields null from the parsers rather than an exception.
        assertNull(CameraApi.parseResult("<Function>"));
        assertNull(CamImageLoader.parseXmlResponse("<Function>"));
        assertNull(CamImageLoader.parseXmlResponse(null));
        assertNull(NvtKitClient.parseResult(null));
    }
}
