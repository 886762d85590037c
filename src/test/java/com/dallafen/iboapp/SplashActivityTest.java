package com.dallafen.iboapp;

import static com.dallafen.iboapp.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dallafen.iboapp.activities.SplashActivityK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.resetAppState();
        AppTestSupport.grantStoragePermission();
    }

    @Test
    public void launchShowsMacAndKeyThenTheActivationDialogWhoseExitCloses() {
        SplashActivityK splash = Robolectric.buildActivity(SplashActivityK.class).setup().get();
        idleUntil("activation dialog", () -> AppTestSupport.fragment(splash, "Activate") != null);

        String mac = com.dallafen.iboapp.activities.BaseActivity.session.getMAC();
        assertTrue(mac.length() > 0);
        assertEquals("MAC - " + mac + "\nDevice Key - N/A",
                ((TextView) splash.findViewById(R.id.mac_address_text)).getText().toString());
        DialogFragment dialog = (DialogFragment) AppTestSupport.fragment(splash, "Activate");
        assertTrue(AppTestSupport.visibleTexts(dialog.requireView()).contains("Device Key - N/A"));

        dialog.requireView().findViewById(R.id.exit_button).performClick();
        idleUntil("app closed", splash::isFinishing);
    }
}
