/*
 * Coroutine exception handler tied to one SplashActivityK. An uncaught failure in a coroutine that
 * uses it prints its stack trace, then shows the activity's download error fragment.
 */
package com.dallafen.iboapp.activities

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

@Suppress("RedundantOverride")
class SplashActivityKExceptionHandler(key: CoroutineContext.Key<*>, private val activity: SplashActivityK) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        activity.showDownloadErrorFragment()
    }
}
