package com.dallafen.iboapp.models

import android.graphics.drawable.Drawable

/**
 * One launchable app in the apps grid: its label, package and banner or icon.
 */
class AppModel(name: CharSequence, val packageName: String, icon: Drawable?) {
    val appName: CharSequence = name
    /**
     * Null when there is nothing to draw; whoever draws it must allow for that.
     */
    val appIcon: Drawable? = icon
}
