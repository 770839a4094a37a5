/*
 * Drives VlcEngine both directly and through the com.tortetec.function.NVTKitModel facade, inside
 * a Robolectric activity that holds a SurfaceView, while CameraRule serves a camera at the device
 * address. The tests check these points: live view hands the camera's RTSP link and the cache
 * option to the player; stop and release tear down both LibVLC and the player; the facade's calls
 * pass quietly with no engine; layout callbacks size the view to the window. Player state lives in
 * VlcEngine's static fields, so tearDown clears isPlay and releases the player after each test.
 */
package org.videolan.libvlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.CameraRule;

/**
 * Both video engines hand the camera's link to the player and fit the video into the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class VlcEngineTest {

    /**
     * Serves as both the activity and the VideoInterface. setSize records the size the engine asks
     * for, so tests can read width and height afterward.
     */
    public static class VideoScreen extends Activity implements VideoInterface {
        public int width, height;
        public SurfaceView surface;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            surface = new SurfaceView(this);
            setContentView(surface);
        }

        @Override
        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    @Rule
    public CameraRule cam = new CameraRule();

    private VideoScreen screen;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the surface is in place
        // before each test.
        screen = Robolectric.buildActivity(VideoScreen.class).setup().get();
    }

    @After
    public void tearDown() {
        // isPlay and the player are static, so clearing and releasing them keeps one test's player
        // out of the next test.
        VlcEngine.isPlay = false;
        VlcEngine.releasePlayer();
    }

    @Test
    public void liveView_handsTheCamerasLinkToThePlayer() throws Exception {
        Util.movie_url = (String) NVTKitModel.get_liveView_FMT().get("MovieLiveViewLink");
        com.tortetec.function.NVTKitModel.setNetwork_cache(500);
        com.tortetec.function.NVTKitModel.videoPlayForLiveView(screen, screen, handler, screen.surface.getHolder(), screen.surface);
        // The player may appear later, so the test waits up to 100 × 50 ms = 5 s for mMediaPlayer
        // to become non-null.
        for (int i = 0; i < 100 && VlcEngine.mMediaPlayer == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("rtsp://127.0.0.1/xxx.mov", VlcEngine.mMediaPlayer.getMedia().getUri().toString());
        assertTrue(VlcEngine.mMediaPlayer.isPlaying());
        assertTrue("the live view runs the player watchdog", VlcEngine.isPlay());
        // The cache of 500 set before the start must appear as a LibVLC option.
        assertTrue(new VlcEngine(screen).getVlc().getOptions().contains("--network-caching=500"));
        // Setting 300 again keeps the static cache value from carrying into other tests.
        com.tortetec.function.NVTKitModel.setNetwork_cache(300);

        com.tortetec.function.NVTKitModel.videoStop();
        assertFalse(VlcEngine.isPlay());
        assertFalse(VlcEngine.mMediaPlayer.isPlaying());
        // The LibVLC instance and the player are held before release, so the test can check
        // afterward that both were released and that a new VlcEngine gets no LibVLC.
        LibVLC vlc = new VlcEngine(screen).getVlc();
        MediaPlayer player = VlcEngine.mMediaPlayer;
        com.tortetec.function.NVTKitModel.releaseNVTKitModel();
        assertTrue(vlc.isReleased());
        assertTrue(player.isReleased());
        assertNull(new VlcEngine(screen).getVlc());

        // with no engine the facade reports none and its player calls do nothing
        assertTrue(com.tortetec.function.NVTKitModel.isVideoEngineNull());
        assertFalse(com.tortetec.function.NVTKitModel.videoQryisPlaying());
        com.tortetec.function.NVTKitModel.videoPause();
        com.tortetec.function.NVTKitModel.videoResumePlay();
        com.tortetec.function.NVTKitModel.videoStopPlay();
        com.tortetec.function.NVTKitModel.videoSetPosition(0);
        com.tortetec.function.NVTKitModel.videoSetSpeed(2);
    }

    @Test
    public void firstStart_beforeTheStarterMadeThePlayer_reportsNoPlayer() throws Exception {
        // Releasing first leaves the facade with no engine, so the start below must build one.
        NVTKitModel.releaseNVTKitModel();
        assertTrue(NVTKitModel.isVideoEngineNull());
        VlcEngine.mMediaPlayer = null; // as when the app has not played yet
        // A 500 ms camera reply delay holds back the player's creation until after stop and the
        // time query have run.
        cam.camera.setReplyDelay(500);
        NVTKitModel.videoPlayForPhotoCapture(screen, screen, handler, screen.surface.getHolder(), screen.surface);
        NVTKitModel.videoStop();
        // With no player made yet, the current time is expected to be -1.
        assertEquals(-1f, NVTKitModel.videoQryCurtime(), 0f);
        // Waiting up to 5 s for the delayed player lets it appear before tearDown releases it.
        for (int i = 0; i < 100 && VlcEngine.mMediaPlayer == null; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void failedPlayer_isNotPlaying() {
        new VlcEngine(screen);
        // A null url must leave isPlay false.
        VlcEngine.createPlayer(null, screen.surface.getHolder(), true, handler, screen.surface);
        assertFalse(VlcEngine.isPlay());
    }

    @Test
    public void newLayout_fitsTheVideoIntoTheWindow() {
        new VlcEngine(screen);
        VlcEngine.createPlayer("/sdcard/A.MOV", screen.surface.getHolder(), false, handler, screen.surface);
        assertEquals("file:///sdcard/A.MOV", VlcEngine.mMediaPlayer.getMedia().getUri().toString());
        int w = screen.getWindow().getDecorView().getWidth();
        assertTrue(w > 0);

        // For a 1280×720 video the width fills the window and the height keeps the ratio. If w is
        // 360, the height is (int)(360 / 1.7777778) = 202.
        new VlcVoutCallback().onNewLayout(VlcEngine.mMediaPlayer.getVLCVout(), 1280, 720);
        assertEquals(w, screen.width);
        assertEquals((int) (w / (1280f / 720f)), screen.height);

        // Aspect mode 1 is expected to set the height to the full window height. Mode 0 restores
        // the default.
        VlcEngine.setVideoAspectRatio(1);
        assertEquals(screen.getWindow().getDecorView().getHeight(), screen.height);
        VlcEngine.setVideoAspectRatio(0);

        // The value -1 shows whether setSize was called, since a 1×1 layout must be ignored.
        screen.width = -1;
        new VlcVoutCallback().onNewLayout(VlcEngine.mMediaPlayer.getVLCVout(), 1, 1);
        assertEquals("a 1x1 layout is no size", -1, screen.width);
    }

    @Test
    public void restart_replaysTheSameMedia() {
        new VlcEngine(screen);
        VlcEngine.createPlayer("rtsp://127.0.0.1/xxx.mov", screen.surface.getHolder(), false, handler, screen.surface);
        MediaPlayer player = VlcEngine.mMediaPlayer;
        player.pause();
        // restartPlayer is expected to start the same player object again with its media still
        // set.
        VlcEngine.restartPlayer();
        assertTrue(player.isPlaying());
        assertNotNull(player.getMedia());
    }
}
