/*
 * Checks the VlcEngine statics: createPlayer must hand the given URI and network-caching option to
 * LibVLC and start playing, setSize and setVideoAspectRatio must size the screen's video to the
 * window, and releasePlayer must release both player and library. The fixed 360×640 dp portrait
 * qualifier makes the window size known.
 */
package com.tortetec.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VlcEngineTest.VideoScreen;

/**
 * The function package's own engine: plays what it is given and fits it into the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class VlcEngineTest {

    /**
     * The engine holds its player in static state, so each test releases it to leave nothing
     * playing for the next.
     */
    @After
    public void tearDown() {
        VlcEngine.releasePlayer();
    }

    @Test
    public void player_getsTheMedia_andTheVideoFitsTheWindow() {
        VideoScreen screen = Robolectric.buildActivity(VideoScreen.class).setup().get();
        VlcEngine engine = new VlcEngine(screen);
        VlcEngine.setNetwork_cache(800);
        VlcEngine.createPlayer("rtsp://127.0.0.1/xxx.mov", screen.surface.getHolder(), false,
                new Handler(Looper.getMainLooper()), screen.surface);
        // Changing the cache after createPlayer must not touch the options already passed: 800 ms
        // is still expected.
        VlcEngine.setNetwork_cache(300);
        assertEquals("rtsp://127.0.0.1/xxx.mov", engine.getMediaPlayer().getMedia().getUri().toString());
        assertTrue(engine.getMediaPlayer().isPlaying());
        assertTrue(engine.getVlc().getOptions().contains("--network-caching=800"));
        assertFalse(VlcEngine.isPlay());

        int w = screen.getWindow().getDecorView().getWidth();
        // With aspect 0 the width fills the window and the height follows 640:480; a 360-pixel
        // window gives 360 / (640 / 480) = 270.
        VlcEngine.setSize(640, 480);
        assertEquals(w, screen.width);
        assertEquals((int) (w / (640f / 480f)), screen.height);
        // Aspect 1 instead fills the window's height; it is set back to 0 afterwards.
        VlcEngine.setVideoAspectRatio(1);
        assertEquals(screen.getWindow().getDecorView().getHeight(), screen.height);
        VlcEngine.setVideoAspectRatio(0);

        // References are taken before release so the released objects can still be checked.
        LibVLC vlc = engine.getVlc();
        MediaPlayer player = engine.getMediaPlayer();
        VlcEngine.releasePlayer();
        assertTrue(vlc.isReleased());
        assertFalse(player.isPlaying());
        assertTrue(player.isReleased());
    }
}
