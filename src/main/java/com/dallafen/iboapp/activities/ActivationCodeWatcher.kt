/*
 * Mirrors a text field into BaseActivity.activationCode. Each edit first clears the stored code,
 * then stores the field's whole text once the change has been applied.
 */
package com.dallafen.iboapp.activities

import android.text.Editable
import android.text.TextWatcher

class ActivationCodeWatcher(): TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        BaseActivity.activationCode = ""
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        BaseActivity.activationCode = s.toString()
    }
}
