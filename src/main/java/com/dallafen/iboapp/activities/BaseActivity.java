/*
 * Shared base for the app's activities: on creation it binds the session singleton, formats
 * today's date into a static string, resolves the Firebase "ibo_app/restart" node and records
 * network availability. Subclasses attach restartValueEventListener to that node; a change after
 * the first delivery schedules the splash screen and exits the process. Static helpers filter
 * streams by category and by the hidden flag, and cache a label-sorted list of launcher apps
 * without this app, which isAppListUpdated compares against a fresh query, so setInstalledApps
 * must run before it.
 */
package com.dallafen.iboapp.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dallafen.iboapp.BuildConfig;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.room.StreamCategory;
import com.dallafen.iboapp.room.StreamInfo;
import com.dallafen.iboapp.utility.Network;
import com.dallafen.iboapp.utility.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static state shared by every activity; reassigned in each onCreate and readable from other
     * classes.
     */
    public static SessionManager session;
    public static String currentPlaylist = "1";
    public static String currentPlaylistName = "";
    public static String currentDate = "";
    public static String activationCode;
    public static String userName, password;
    public static List<ResolveInfo> appsList;
    /**
     * Shared across activity instances; set to true just before the listener is attached so the
     * immediate first callback is swallowed instead of being treated as a change.
     */
    public static boolean firstStart = true;
    protected static final String TAG = "BaseActivity";
    final String pPosition = "CURRENT_PLAYLIST_POSITION";
    final String pUrl = "PLAYLIST_URL";
    public boolean mNetworkIsAvailable = false;
    public Context context;
    FirebaseDatabase database;
    DatabaseReference databaseReference;
    DatabaseReference restartDatabaseReference;
    // The first callback only delivers the current value; any later change restarts the app.
    ValueEventListener restartValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (firstStart) {
                Log.i(TAG, "onDataChange: firstStart = true");
                firstStart = false;
            } else {
                Log.i(TAG, "onDataChange: triggering restart");
                firstStart = true;
                // The launch goes through AlarmManager 50 ms ahead because System.exit below kills
                // this process, so nothing in it could start the activity afterwards;
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request
                // code.
                Intent mStartActivity = new Intent(context, SplashActivityK.class);
                int mPendingIntentId = 123456;
                PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 50, mPendingIntent);
                System.exit(0);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    public BaseActivity() {
        // The activity is its own context; stored so the anonymous listener can build intents and
        // reach system services.
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getInstance(context);
        Calendar cal = Calendar.getInstance();
        // Pattern gives the short weekday name, the full standalone month name, a two-digit day, a
        // four-digit year and a trailing period, in the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E LLLL dd, yyyy.");
        currentDate = simpleDateFormat.format(cal.getTime());
        database = FirebaseDatabase.getInstance();
        // Only the reference is resolved here; no listener is attached until a subclass does so.
        restartDatabaseReference = database.getReference("ibo_app").child("restart");
        verifyConnectivity();
    }

    public boolean verifyConnectivity() {
        mNetworkIsAvailable = Network.isOnline(this);
        return mNetworkIsAvailable;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            try {
                InputMethodManager inputManager = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // With nothing focused this is null, the next line throws, and the catch only
                // prints the trace, so the keyboard is left as it is.
                View currentFocusedView = activity.getCurrentFocus();
                IBinder iBinder = currentFocusedView.getWindowToken();
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(iBinder, 0);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new list of the streams whose category id equals catId, in input order, then sorts
     * it in place through the repository unless sortOption is 't'.
     */
    public static ArrayList<StreamInfo> getStreamInfos(Context context, ArrayList<StreamInfo> streamInfos, int catId, int sortOption) {
        ArrayList<StreamInfo> modelStreamInfos = new ArrayList<>();
        // The null check must come first because the boxed category id is unboxed for the ==
        // comparison; streams without a category never match.
        for (StreamInfo vodStream : streamInfos)
            if (vodStream.getCatId() != null && vodStream.getCatId() == catId)
                modelStreamInfos.add(vodStream);
        // 't' keeps the original order
        if (sortOption != 't') IboRepositoryKt.getRepository(context).sortStreams(modelStreamInfos, sortOption);
        return modelStreamInfos;
    }

    /**
     * Returns a new list holding only non-hidden categories in their original order; the input
     * list is left unchanged.
     */
    public static ArrayList<StreamCategory> refreshedStreamCategoryList(ArrayList<StreamCategory> categoryModels) {
        Log.i(TAG, "refreshedStreamCategoryList: size: " + categoryModels.size());
        ArrayList<StreamCategory> streamCategories = new ArrayList<>();
        for (StreamCategory streamCat : categoryModels) {
            if (!streamCat.isHidden()) streamCategories.add(streamCat);
        }
        return streamCategories;
    }

    public static void setInstalledApps(PackageManager packageManager) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        appsList = packageManager.queryIntentActivities(intent, 0);
        // Placeholder so the remove below changes nothing when this app has no launcher entry; if
        // it has several, only the first is removed.
        ResolveInfo self = new ResolveInfo();
        for (ResolveInfo app : appsList)
            if (Objects.equals(app.activityInfo.packageName, BuildConfig.APPLICATION_ID)) {
                self = app;
                break;
            }
        appsList.remove(self);
        // Sorted by user-visible label, the same order isAppListUpdated rebuilds for its
        // index-by-index comparison.
        Collections.sort(appsList, new ResolveInfo.DisplayNameComparator(packageManager));
    }

    public static boolean isAppListUpdated(PackageManager packageManager) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> installedApps = packageManager.queryIntentActivities(intent, 0);
        // Fast path: the cache lacks this app's own entry, so a fresh result one larger means an
        // equal count. Example: 12 cached entries and 13 launcher activities continue; 14 returns
        // true at once.
        if (BaseActivity.appsList.size() != installedApps.size() - 1) return true;
        ResolveInfo self = new ResolveInfo();
        for (ResolveInfo app : installedApps)
            if (Objects.equals(app.activityInfo.packageName, BuildConfig.APPLICATION_ID)) {
                self = app;
                break;
            }
        installedApps.remove(self);
        Collections.sort(installedApps, new ResolveInfo.DisplayNameComparator(packageManager));
        // Both lists are sorted the same way, so an install, removal or label change that shifts a
        // package shows up as a mismatch at some index.
        for (int i = 0; i < BaseActivity.appsList.size(); i++) {
            if (!BaseActivity.appsList.get(i).activityInfo.packageName.equals(installedApps.get(i).activityInfo.packageName))
                return true;
        }
        return false;
    }
}
