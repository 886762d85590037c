// Stand-in for libVLC's Media (the native engine does not load on this JVM): only the members
// VLCPlayerFragment calls. It keeps the URI it was made with; with no engine nothing is demuxed,
// so the VideoTrack the player reports for it has no size.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final LibVLC libVLC;
    private final Uri uri;
    private boolean released;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public void release() {
        released = true;
    }

    public static class VideoTrack {
        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;
        public final int orientation;

        VideoTrack(int width, int height, int sarNum, int sarDen, int orientation) {
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }

        public static final class Orientation {
            public static final int LeftBottom = 1;
            public static final int RightTop = 2;

            private Orientation() {
            }
        }
    }
}
