/*
 * Drives GuideActivity and DiscoveryActivity under Robolectric against the camera from CameraRule.
 * That camera's silent, garbled and reply-delay switches make it stop answering, answer with
 * garbage, or answer late. Each step changes the tab or the activity's lifecycle and then waits
 * through waitForPage. The wait ends when the expected fragment is in the placeholder, its view is
 * built and the progress bar is gone, because the guide checks the camera off the main thread.
 * Each click that starts an activity is read back from the shadow's next-started intent.
 */
package com.tortetec.example;

import static com.tortetec.example.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortetec.ad.DiscoveryActivity;
import com.tortetec.guide.AlbumFragment;
import com.tortetec.guide.GuideActivity;
import com.tortetec.guide.GuideConnectedFragment;
import com.tortetec.guide.GuideDisconnectedFragment;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.CameraRule;

/**
 * The guide (the launcher) and the discovery screen, against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class GuideTest {

    @Rule
    public CameraRule cam = new CameraRule();

    /**
     * The fragment in the guide's single placeholder; switching tabs replaces it.
     */
    private static Fragment page(GuideActivity guide) {
        return guide.getSupportFragmentManager().findFragmentById(R.id.guide_place_holder);
    }

    private static void waitForPage(final GuideActivity guide, final Class<?> page) throws Exception {
        waitUntil(page.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three conditions must hold: the right fragment class, its view created, and
                // the progress bar hidden, which marks the end of a camera check.
                return page.isInstance(page(guide)) && page(guide).getView() != null
                        && guide.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void connectedCamera_showsItsName_andBothTabs() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        waitForPage(guide, GuideConnectedFragment.class);
        // The exact text expected for the rule's camera, whose Wi-Fi name is WIFICAM_0001.
        assertEquals("Connected to WIFICAM_0001", ((TextView) guide.findViewById(R.id.guide_ssid)).getText().toString());
        guide.findViewById(R.id.guide_live_view).performClick();
        assertEquals(VideoActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        ((RadioButton) guide.findViewById(R.id.guide_album_rb)).setChecked(true);
        waitForPage(guide, AlbumFragment.class);
        // The button is enabled only because the camera answered; the no-camera test expects it
        // disabled.
        assertTrue(guide.findViewById(R.id.album_camera_media).isEnabled());
        guide.findViewById(R.id.album_camera_media).performClick();
        assertEquals(RemoteCamActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        guide.findViewById(R.id.album_local_media).performClick();
        assertEquals(LocalFilesActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        ((RadioButton) guide.findViewById(R.id.guide_camera_rb)).setChecked(true);
        waitForPage(guide, GuideConnectedFragment.class);

        // a slow check ends on the tab the user went to, and on a screen the user has left
        cam.camera.setReplyDelay(400);
        // With replies 400 ms late, the new guide's check is still running while the tabs change
        // and the screen goes through pause, stop, start and resume.
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        guide = controller.get();
        ((RadioButton) guide.findViewById(R.id.guide_album_rb)).setChecked(true);
        waitForPage(guide, AlbumFragment.class);
        ((RadioButton) guide.findViewById(R.id.guide_camera_rb)).setChecked(true);
        // Two resumes and a stop, each of which may start or abandon a check; the results must not
        // land on the stopped screen.
        controller.pause().resume().pause().stop();
        // 1500 ms is well past the 400 ms delay, so every check started above has its reply before
        // the screen starts again.
        Thread.sleep(1500);
        Screens.settle();
        controller.start().resume();
        // After the restart, the camera tab chosen last must show the connected page.
        waitForPage(guide, GuideConnectedFragment.class);
    }

    @Test
    public void noCamera_showsHowToConnect_andChecksAgainOnResume() throws Exception {
        // A silent camera never answers, so the guide must fall back to the disconnected page and
        // disable camera media.
        cam.camera.setSilent(true);
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get();
        waitForPage(guide, GuideDisconnectedFragment.class);
        ((RadioButton) guide.findViewById(R.id.guide_album_rb)).setChecked(true);
        waitForPage(guide, AlbumFragment.class);
        assertFalse("camera media needs the camera", guide.findViewById(R.id.album_camera_media).isEnabled());
        ((RadioButton) guide.findViewById(R.id.guide_camera_rb)).setChecked(true);

        cam.camera.setSilent(false);
        // Each pause and resume runs a new check, so the page follows the camera: back, gone
        // again, then answering with garbage, which must also count as no camera.
        controller.pause().resume();
        waitForPage(guide, GuideConnectedFragment.class);
        cam.camera.setSilent(true);
        controller.pause().resume();
        waitForPage(guide, GuideDisconnectedFragment.class);
        cam.camera.setSilent(false);
        cam.camera.setGarbled(true);
        controller.pause().resume();
        waitForPage(guide, GuideDisconnectedFragment.class);

        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi off, the resume check ends in a toast instead of a page; the text, trailing
        // space included, must match exactly.
        controller.pause().resume();
        assertEquals("WiFi is not connected. ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void discovery_fillsItsListOneAdASecond() throws Exception {
        final DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        final android.support.v7.widget.RecyclerView ads = (android.support.v7.widget.RecyclerView) discovery.findViewById(R.id.ads);
        waitUntil("two ads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ads.getAdapter().getItemCount() >= 2 && ads.getChildCount() >= 2;
            }
        });
        // The ads arrive one at a time, so while two are shown there must still be fewer than ten.
        assertTrue(ads.getAdapter().getItemCount() < 10);
        // The first ad uses view type 0 and later ads type 1; the first ad's image is expected to
        // be taller.
        assertEquals(0, ads.getAdapter().getItemViewType(0));
        assertEquals(1, ads.getAdapter().getItemViewType(1));
        assertTrue(((TextView) ads.getChildAt(0).findViewById(R.id.app_ad_name)).getText().toString().startsWith("Sample ad"));
        assertTrue(ads.getChildAt(0).findViewById(R.id.app_ad_image).getHeight() > ads.getChildAt(1).findViewById(R.id.app_ad_image).getHeight());
        // Icons and images load asynchronously; this wait ends once neither of the first ad's
        // images still shows the placeholder.
        waitUntil("the ad's icon and image", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int id : new int[]{R.id.app_ad_icon, R.id.app_ad_image}) {
                    // getCreatedFromResId gives the resource a drawable was made from, so a loaded
                    // image no longer reports R.drawable.placeholder.
                    if (shadowOf(((ImageView) ads.getChildAt(0).findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.placeholder) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
