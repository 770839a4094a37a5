/*
 * Stand-in for libVLC's MediaPlayer: it keeps its media, state, rate and time, and plays nothing,
 * so it reports no events and no video layout.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    public static class Event {
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private Media media;
    private EventListener listener;
    private boolean playing = false;
    private boolean released = false;
    private float rate = 1f;
    private long time = 0;
    private final Vout vout = new Vout();

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    /**
     * Only sets a flag; libVLC starts playback and reports it to the listener, which this stub
     * never calls.
     */
    public void play() {
        playing = true;
    }

    public void stop() {
        playing = false;
        time = 0;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public float getRate() {
        return rate;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Always 0; libVLC gives the media's length in milliseconds.
     */
    public long getLength() {
        return 0;
    }

    /**
     * Ignores position and zeroes time; libVLC seeks to that fraction.
     */
    public void setPosition(float position) {
        time = 0;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }

    static class Vout implements IVLCVout {
        SurfaceView view;
        final List<Callback> callbacks = new ArrayList<Callback>();
        boolean attached = false;

        @Override
        public void setVideoView(SurfaceView view) {
            this.view = view;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
        }
    }
}
