/*
 * Reads the user_name field's text and passes it to runOldAuthentication with true, just as
 * editorAction does for a text view.
 */
package com.dallafen.iboapp.activities

import android.widget.EditText
import com.dallafen.iboapp.R

suspend fun SplashActivityK.loginClick() {
    val userName: EditText = findViewById(R.id.user_name)
    var authCode = userName.text.toString()
    runOldAuthentication(true, authCode)
}
