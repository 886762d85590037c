/*
 * Reads the text view's current text and passes it to runOldAuthentication with true.
 */
package com.dallafen.iboapp.activities

import android.widget.TextView

suspend fun SplashActivityK.editorAction(v: TextView) {
    var authCode = v.text.toString()
    runOldAuthentication(true, authCode)
}
