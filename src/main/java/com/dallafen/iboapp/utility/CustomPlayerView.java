package com.dallafen.iboapp.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * PlayerView that leaves remote keys to the activity while its controller is hidden. The activity
 * forwards them to the player fragment, which decides what each key does (zap, seek, close, or show
 * the controller); once the controller is shown, keys go to it as usual.
 */
public class CustomPlayerView extends PlayerView {

    public CustomPlayerView(Context context) {
        super(context);
    }

    public CustomPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!isControllerVisible()) {
            // The key is not consumed here and goes on to the activity, which passes it to the
            // player fragment.
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
