/*
 * Wraps one private SharedPreferences file in typed getters and setters, and hands out a shared
 * instance through getInstance. Setters write with apply, so getters see the new value at once
 * while the disk write happens in the background. Keys never written read as an empty string or
 * false.
 */
package com.dallafen.iboapp.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device and current playlist details kept in SharedPreferences, shared by every screen through one
 * instance per process.
 */
public class SessionManager {
    private static final String PREF_NAME = "session";
    private static final String KEY_MAC = "MAC";
    private static final String KEY_IS_XTREAM_PLAYLIST = "IS_XTREAM_PLAYLIST";
    private static final String KEY_PLAYLIST_USER_NAME = "CURRENT_PLAYLIST_USER_NAME";
    private static final String KEY_PLAYLIST_EXPIRY_DATE = "CURRENT_PLAYLIST_EXPIRY_DATE";
    private static final String KEY_PLAYLIST_EXPIRY_DATE_RAW = "CURRENT_PLAYLIST_EXPIRY_DATE_RAW";

    /**
     * Replaced rather than reused when a different application context arrives; guarded by the
     * synchronized getInstance.
     */
    private static SessionManager instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private SessionManager(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Holds the application context only, so an activity passed in is not kept alive. A new
     * application object (a fresh process) gets a new instance.
     */
    public static synchronized SessionManager getInstance(Context context) {
        // Falls back to the given context when it has no application context, so appContext is
        // never null for a non-null argument.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new SessionManager(appContext);
        }
        return instance;
    }

    public String getMAC() {
        return preferences.getString(KEY_MAC, "");
    }

    public void setMAC(String mac) {
        // null is stored as an empty string, matching what getMAC returns when nothing was saved.
        preferences.edit().putString(KEY_MAC, mac == null ? "" : mac).apply();
    }

    public boolean getIsXtreamPlaylist() {
        return preferences.getBoolean(KEY_IS_XTREAM_PLAYLIST, false);
    }

    public void setIsXtreamPlaylist(boolean isXtreamPlaylist) {
        preferences.edit().putBoolean(KEY_IS_XTREAM_PLAYLIST, isXtreamPlaylist).apply();
    }

    public String getCurrentPlaylistUserName() {
        return preferences.getString(KEY_PLAYLIST_USER_NAME, "");
    }

    public void setCurrentPlaylistUserName(String userName) {
        // Unlike setMAC, null is passed straight on. SharedPreferences treats a null value as
        // removing the key, so the getter then returns its empty default.
        preferences.edit().putString(KEY_PLAYLIST_USER_NAME, userName).apply();
    }

    public String getCurrentPlaylistExpiryDate() {
        return preferences.getString(KEY_PLAYLIST_EXPIRY_DATE, "");
    }

    public void setCurrentPlaylistExpiryDate(String expiryDate) {
        preferences.edit().putString(KEY_PLAYLIST_EXPIRY_DATE, expiryDate).apply();
    }

    public String getCurrentPlaylistExpiryDateRaw() {
        return preferences.getString(KEY_PLAYLIST_EXPIRY_DATE_RAW, "");
    }

    public void setCurrentPlaylistExpiryDateRaw(String expiryDateRaw) {
        // Set separately from the formatted expiry date; nothing here keeps the two in step.
        preferences.edit().putString(KEY_PLAYLIST_EXPIRY_DATE_RAW, expiryDateRaw).apply();
    }
}
