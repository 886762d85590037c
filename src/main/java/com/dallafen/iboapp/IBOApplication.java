/*
 * Keeps three user-info models in static fields so any screen in the process can read account data
 * set elsewhere, and turns on crash report collection when the app starts.
 */
package com.dallafen.iboapp;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallafen.iboapp.models.IboOldUserInfoModel;
import com.dallafen.iboapp.models.IboUserInfoModel;
import com.dallafen.iboapp.models.XtreamUserInfoModel;

public class IBOApplication extends Application {

    /**
     * Static slots live only as long as the process; after the process is killed they read null
     * until a setter runs again.
     */
    private static IboUserInfoModel iboUserInfoModel;

    private static IboOldUserInfoModel iboOldUserInfoModel;

    private static XtreamUserInfoModel xtreamUserInfoModel;

    public static IboUserInfoModel getIboUserInfoModel() {
        return iboUserInfoModel;
    }

    public static IboOldUserInfoModel getIboOldUserInfoModel() {
        return iboOldUserInfoModel;
    }

    public static void setIboUserInfo(IboUserInfoModel iboUserInfoModel) {
        IBOApplication.iboUserInfoModel = iboUserInfoModel;
    }

    public static void setOldIboUserInfo(IboOldUserInfoModel iboOldUserInfoModel) {
        IBOApplication.iboOldUserInfoModel = iboOldUserInfoModel;
    }

    public static XtreamUserInfoModel getXtreamUserInfoModel() {
        return xtreamUserInfoModel;
    }

    public static void setXtreamUserInfoModel(XtreamUserInfoModel xtreamUserInfoModel) {
        IBOApplication.xtreamUserInfoModel = xtreamUserInfoModel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Collection is switched on at every application start, before any activity is created.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }
}
