package com.dallafen.iboapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallafen.iboapp.activities.BaseActivity;
import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.activities.SplashActivityK;
import com.dallafen.iboapp.models.IboOldUserInfoModel;
import com.dallafen.iboapp.network.XtreamServiceKt;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.standins.StandInServers;
import com.dallafen.iboapp.standins.StartApp;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the app's process-wide state cleared between tests, the user model that
 * the activation server would send, and waiting while the app's background calls finish.
 */
public final class AppTestSupport {
    public static final String USER = "viewer01";
    public static final String PASS = "tv-pass-4821";

    private AppTestSupport() {
    }

    /**
     * Robolectric keeps one class loader for many tests, so the statics the app keeps for its
     * whole process would leak from one test into the next.
     */
    public static void resetAppState() {
        // Late work from the earlier test must drain before the reset, or it would run against the
        // fresh state.
        settlePreviousTest();
        StandInServers.hostAsAndroid();
        StandInServers.start();
        // Done through reflection. setStatic throws if the field is renamed.
        setStatic(IboRepositoryKt.class, "repository", null);
        IBOApplication.setOldIboUserInfo(null);
        IBOApplication.setIboUserInfo(null);
        IBOApplication.setXtreamUserInfoModel(null);
        BaseActivity.firstStart = true;
        BaseActivity.currentPlaylist = "1";
        BaseActivity.currentPlaylistName = "";
        BaseActivity.activationCode = null;
        BaseActivity.appsList = null;
        XtreamServiceKt.setRefreshXtreamClient(true);
        // Drops the Glide singleton, so this test builds one on its own application.
        Glide.tearDown();
    }

    /**
     * Background work that an earlier test started (downloads, coroutines) posts to the main
     * looper when it ends; it runs here, against that test's screens, and not in this test.
     */
    private static void settlePreviousTest() {
        // Runs for a fixed 300 ms, because no condition tells when the earlier work is done.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException ignored) {
                // the earlier test's screens are gone
            }
            sleep(20);
        }
    }

    public static void grantStoragePermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A user model as the activation server sends it, with one playlist per name and URL pair. */
    public static IboOldUserInfoModel userModel(int isTrial, String statusCode, String... namesAndUrls) {
        JsonObject data = JsonParser.parseString("{\"app_type\":\"android\",\"device_key\":\"482913\","
                + "\"expiry_date\":\"2031-01-01\",\"mac_address\":\"00:1a:2b:3c:4d:5e\",\"notifications\":[],"
                + "\"settings\":{\"app_caption\":\"Evening lineup\",\"app_email\":\"\",\"app_logo\":\"\","
                + "\"app_phone\":\"\",\"app_title\":\"Home Screen\"},"
                + "\"themes\":[{\"name\":\"Stand-in theme\",\"url\":\"" + StandInServers.BASE + "/theme.png\"}]}")
                .getAsJsonObject();
        data.addProperty("is_trial", isTrial);
        JsonArray urls = new JsonArray();
        // Arguments come in name and URL pairs. An odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < namesAndUrls.length; i += 2) {
            JsonObject url = new JsonObject();
            // Ids are p1, p2 and so on in argument order: the third pair (i = 4) gets "p3".
            url.addProperty("_id", "p" + (i / 2 + 1));
            url.addProperty("playlist_name", namesAndUrls[i]);
            url.addProperty("url", namesAndUrls[i + 1]);
            urls.add(url);
        }
        data.add("urls", urls);
        JsonObject model = new JsonObject();
        model.addProperty("appRefId", "");
        model.addProperty("channelId", "");
        model.add("data", data);
        model.addProperty("httpCode", "200");
        model.addProperty("module", "");
        model.addProperty("requestId", "");
        model.addProperty("status", true);
        model.addProperty("statusCode", statusCode);
        // Built as JSON and read through Gson, so the model is filled the way a server answer
        // would be.
        return new Gson().fromJson(model, IboOldUserInfoModel.class);
    }

    /**
     * Behind the licence check: with the user model in place, the splash screen loads the first
     * playlist as it does after a login, and the main screen it starts is opened.
     */
    public static ActivityController<MainActivity> startMain(IboOldUserInfoModel model) {
        // Set before the splash screen is created, so the model is already in place when it looks.
        IBOApplication.setOldIboUserInfo(model);
        // Only created, not resumed, so none of the splash screen's later lifecycle steps run.
        SplashActivityK splash = Robolectric.buildActivity(SplashActivityK.class).create().get();
        try {
            // the MAC the splash screen shows on resume, before it asks the activation server
            Method mac = SplashActivityK.class.getDeclaredMethod("setMacAddress");
            mac.setAccessible(true);
            mac.invoke(splash);
            // 0 is the index of the first playlist in the model.
            Method load = SplashActivityK.class.getDeclaredMethod("loadPlaylist", int.class);
            load.setAccessible(true);
            load.invoke(splash, 0);
        } catch (ReflectiveOperationException e) {
            // A renamed or changed private method fails the test here instead of being skipped.
            throw new IllegalStateException(e);
        }
        // setup takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(MainActivity.class, mainStartedBy(splash)).setup();
    }

    /** Waits until the splash screen hands over to the main screen, and returns the intent. */
    public static Intent mainStartedBy(SplashActivityK splash) {
        // isFinishing is the sign that the hand-over has happened.
        idleUntil("main screen started", splash::isFinishing);
        Intent next;
        do {
            // a resumed splash screen asks for the storage permission first
            next = shadowOf(splash).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        // Started intents without a component are skipped; the first one with a component must be
        // the main screen.
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next);
        }
        return next;
    }

    /** Runs the main looper while the app's background calls finish, until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // 20 s in all. The condition is checked after each idle, so one that already holds returns
        // after a single idle.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Runs the main looper for a while, for things that should not happen. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        // A last idle, so work posted during the final sleep also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment fragment(FragmentActivity activity, String tag) {
        // Null when no fragment has that tag.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The texts of the visible TextViews under a view, one per line. */
    public static String visibleTexts(View view) {
        return StartApp.visibleTexts(view);
    }

    /** An app of another package that the launcher lists. */
    public static void installLauncherApp(String packageName, String label) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Home";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        // A launcher query finds only activities that answer MAIN with the LAUNCHER category.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
    }

    /** The screen shown in the main screen's fragment container. */
    public static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    public static View row(RecyclerView grid, int position) {
        // Rows are bound only after layout, which may wait on background loading, so wait for the
        // holder first.
        idleUntil("row " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void clickRow(RecyclerView grid, int position) {
        row(grid, position).performClick();
        // Gives the click's follow-up work 150 ms to run.
        idleFor(150);
    }

    public static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A loopback server that holds each request until {@link #release()}, then answers it with what
     * the stand-in servers answer for the same path: a slow network, for work that outlives a screen.
     */
    public static final class HeldServer {
        private final HttpServer server;
        private final AtomicInteger arrived = new AtomicInteger();
        private final CountDownLatch gate = new CountDownLatch(1);

        public HeldServer() throws IOException {
            // Port 0 picks a free port, and base() reports the one chosen. A backlog of 0 means
            // the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // Counted before the wait, so arrived() includes requests that are still held.
                arrived.incrementAndGet();
                try {
                    // Waits at most 20 s and then answers anyway, so a test that never releases
                    // does not leave threads blocked.
                    gate.await(20, TimeUnit.SECONDS);
                    HttpURLConnection answer = (HttpURLConnection) new URL(StandInServers.BASE
                            + exchange.getRequestURI()).openConnection();
                    int code = answer.getResponseCode();
                    // Error codes carry their body on the error stream; either stream may be null.
                    InputStream in = code < 400 ? answer.getInputStream() : answer.getErrorStream();
                    byte[] body = in == null ? new byte[0] : in.readAllBytes();
                    // -1 means no body; 0 would mean a chunked body of unknown length.
                    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    // Closed in every case, so an interrupted exchange still ends the client's
                    // request.
                    exchange.close();
                }
            });
            // A cached pool gives each held request its own thread. Daemon threads do not keep the
            // test JVM alive.
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "held-http");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }

        public String base() {
            return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        }

        /** Requests that have come in so far, held or answered. */
        public int arrived() {
            return arrived.get();
        }

        public void release() {
            // Counts down once, and every request, held now or arriving later, goes through.
            gate.countDown();
        }

        public void stop() {
            // Released first, so held handlers finish instead of waiting out the 20 s.
            release();
            server.stop(0);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
