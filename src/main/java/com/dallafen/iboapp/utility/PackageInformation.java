package com.dallafen.iboapp.utility;

import android.content.Context;

/**
 * Holds the context that installed-app lookups are made with.
 */
public class PackageInformation {
    private final Context context;

    public PackageInformation(Context context) {
        // Keeps the context exactly as passed, so an activity given here stays alive as long as
        // this object.
        this.context = context;
    }
}
