// Stand-in for libVLC's LibVLC (the native engine does not load on this JVM): only the members
// VLCPlayerFragment calls. It just keeps the context and the options it was made with.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final Context context;
    private final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options == null ? new ArrayList<>() : new ArrayList<>(options);
    }

    /* There is no native instance behind this stand-in, so there is nothing to free. */
    public void release() {
    }
}
