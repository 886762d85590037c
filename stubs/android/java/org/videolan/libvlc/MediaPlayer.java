// Stand-in for libVLC's MediaPlayer (the native engine does not load on this JVM): only the
// members VLCPlayerFragment calls. No video engine and no threads: it keeps the media it is
// given, play() reports Opening then Playing through the event listener on the calling thread,
// pause() reports Paused and stop() Stopped. Length is 0 (nothing is decoded, as for live), there
// are no audio or subtitle tracks, the video track of an open media has an unknown size, and the
// position is only remembered.
package org.videolan.libvlc;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 1;
        public static final int Buffering = 2;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int EncounteredError = 6;
        public static final int PositionChanged = 7;
        public static final int ESAdded = 8;
        public static final int ESDeleted = 9;
        public static final int ESSelected = 10;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final LibVLC libVLC;
    private final Vout vout = new Vout();
    private EventListener eventListener;
    private Media media;
    /* True from the Opening of a media until stop() or a new media. */
    private boolean opened;
    private boolean playing;
    private boolean released;
    private float position;
    private final long length = 0;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        if (released) {
            return;
        }
        this.media = media;
        opened = false;
        playing = false;
        position = 0;
    }

    public void play() {
        if (released || media == null || playing) {
            return;
        }
        if (!opened) {
            opened = true;
            position = 0;
            send(Event.Opening);
        }
        playing = true;
        send(Event.Playing);
    }

    public void pause() {
        if (released || !playing) {
            return;
        }
        playing = false;
        send(Event.Paused);
    }

    public void stop() {
        if (released || !opened) {
            return;
        }
        opened = false;
        playing = false;
        position = 0;
        send(Event.Stopped);
    }

    public void release() {
        released = true;
        opened = false;
        playing = false;
        media = null;
        eventListener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /* Nothing is decoded, so the length is unknown (0) and nothing can be sought. */
    public boolean isSeekable() {
        return false;
    }

    public long getLength() {
        return length;
    }

    public long getTime() {
        return (long) (position * length);
    }

    public float getPosition() {
        return position;
    }

    /* Kept within 0..1; NaN or infinity (the caller divides by a length of 0) is ignored. */
    public void setPosition(float position) {
        if (released || Float.isNaN(position) || Float.isInfinite(position)) {
            return;
        }
        this.position = Math.max(0f, Math.min(1f, position));
    }

    /**
     * Ignored here, as is setScale; libVLC applies both to the video it draws.
     */
    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    /*
     * While a media is open its video stream is the current video track; nothing is decoded, so
     * its size and aspect are unknown (0).
     */
    public Media.VideoTrack getCurrentVideoTrack() {
        return opened ? new Media.VideoTrack(0, 0, 0, 0, 0) : null;
    }

    public TrackDescription[] getAudioTracks() {
        return null;
    }

    public TrackDescription[] getSpuTracks() {
        return null;
    }

    public int getAudioTrack() {
        return -1;
    }

    public int getSpuTrack() {
        return -1;
    }

    public boolean setAudioTrack(int index) {
        return false;
    }

    public boolean setSpuTrack(int index) {
        return false;
    }

    private void send(int type) {
        EventListener listener = eventListener;
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }

    /* The IVLCVout of this player: it keeps what it is given and draws nothing. */
    private static class Vout implements IVLCVout {
        private SurfaceView videoView;
        private final List<Callback> callbacks = new ArrayList<>();
        private OnNewVideoLayoutListener layoutListener;
        private int windowWidth;
        private int windowHeight;

        @Override
        public void setVideoView(SurfaceView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            layoutListener = onNewVideoLayoutListener;
        }

        @Override
        public void setWindowSize(int width, int height) {
            windowWidth = width;
            windowHeight = height;
        }
    }
}
