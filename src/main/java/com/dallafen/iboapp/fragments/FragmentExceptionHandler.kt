package com.dallafen.iboapp.fragments

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class FragmentExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val fragment: DownloadingMoviesFragment
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * Runs for any uncaught failure in a coroutine launched with this handler, including network
     * and repository errors.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Print exception details for debugging
        exception.printStackTrace()
        Log.i("NetworkException: ", exception.toString())

        // Update the UI to show an error message
        fragment.showErrorMessage()
    }
}
