// Stand-in for Firebase Crashlytics (not served here): only the members the app calls.
// Nothing is sent anywhere; the collection switch is just recorded.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private volatile boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Kept only in memory here; Crashlytics persists this setting across app launches.
        collectionEnabled = enabled;
    }
}
