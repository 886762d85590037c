package com.dallafen.iboapp.standins;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dallafen.iboapp.activities.SplashActivityK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in its host, Robolectric, with the stand-in servers up. It grants the
 * storage permission as a user tapping "Allow" would, launches the splash screen with the app's
 * Application class, lets the app's own calls finish and prints what the screen shows.
 * Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        StandInServers.hostAsAndroid();
        StandInServers.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity activity = Robolectric.buildActivity(SplashActivityK.class).setup().get();

        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && activity.getSupportFragmentManager().getFragments().isEmpty()
                && !activity.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder screen = new StringBuilder("=== " + activity.getClass().getSimpleName() + " ===\n");
        screen.append(visibleTexts(activity.getWindow().getDecorView()));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                screen.append("=== dialog ").append(fragment.getTag()).append(" ===\n");
                screen.append(visibleTexts(fragment.getView()));
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            screen.append("=== latest toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.println(screen);
    }

    /** The texts of the visible TextViews under a view, one per line. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
