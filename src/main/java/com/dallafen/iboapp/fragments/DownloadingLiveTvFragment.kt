/*
 * Shows a non-cancelable dialog that downloads live TV categories and channels from the Xtream
 * service on an IO coroutine and stores them through the repository. onStart begins the download
 * and onStop cancels its job, so each time the dialog starts, the download runs again. The outcome
 * is either a result code sent to the parent fragment manager, followed by dismissal, or an error
 * or empty state whose buttons let the user retry or cancel. Background code posts UI changes to
 * the main executor, while success switches to Dispatchers.Main before dismissing.
 */
package com.dallafen.iboapp.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.dallafen.iboapp.R
import com.dallafen.iboapp.activities.BaseActivity
import com.dallafen.iboapp.network.xtreamApi
import com.dallafen.iboapp.network.xtream_PASSWORD
import com.dallafen.iboapp.network.xtream_USERNAME
import com.dallafen.iboapp.room.getRepository
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class DownloadingLiveTvFragment : DialogFragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Holds the most recently launched download so onStop can cancel it.
     */
    private var downloadJob: Job? = null

    /**
     * Registered under the CoroutineExceptionHandler key, so launch passes it uncaught failures
     * from the download; it runs on the failing worker thread, which is why showErrorMessage posts
     * its UI work to the main executor.
     */
    private val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
            Log.i("NetworkException: ", exception.toString())
            showErrorMessage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_dowloading_live_tv, container, false)

        // Back presses and outside touches cannot close the dialog, so it leaves only through
        // sendResultAndDismiss.
        isCancelable = false

        view.findViewById<AppCompatButton>(R.id.positive_button).setOnClickListener {
            // Retry reruns the whole download, resetting the dialog to its progress state first.
            downloadLiveTvPlaylist()
        }

        view.findViewById<AppCompatButton>(R.id.negative_button).setOnClickListener {
            // Cancelling reports code 12 to the parent instead of the success code 1.
            sendResultAndDismiss(12)
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after onCreateView, so the findViewById calls in the download find the
        // inflated layout.
        downloadLiveTvPlaylist()
    }

    /**
     * The download belongs to the started dialog: it stops with it, and onStart starts it again.
     */
    override fun onStop() {
        super.onStop()
        downloadJob?.cancel()
    }

    private fun downloadLiveTvPlaylist() {
        // Every view lookup uses view?., so these updates do nothing when the fragment has no
        // view.
        view?.findViewById<TextView>(R.id.dialog_title)?.text =
            getString(R.string.downloading_live_tv)
        view?.findViewById<TextView>(R.id.dialog_message)?.visibility = View.GONE
        view?.findViewById<AppCompatButton>(R.id.positive_button)?.visibility = View.GONE
        view?.findViewById<AppCompatButton>(R.id.negative_button)?.visibility = View.GONE
        view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE

        try {
            // The launch throws nothing the catch can see: failures inside the coroutine,
            // including a failed requireContext(), go to handler instead. onStop cancels the
            // work, so it does not outlive the dialog.
            downloadJob = CoroutineScope(Dispatchers.IO).launch(handler) {
                val response =
                    xtreamApi.service.getLiveCategories(xtream_USERNAME, xtream_PASSWORD)
                // A null categories response skips both saves and goes straight to the error
                // state.
                if (response != null) {

                    //saving categories and streams in database
                    getRepository(requireContext()).saveCategories(
                        response,
                        BaseActivity.currentPlaylist,
                        1
                    )
                    // Channels are requested only after the categories have been saved.
                    val streamResponse =
                        xtreamApi.service.getChannels(xtream_USERNAME, xtream_PASSWORD)
                    // If the channel response is null, nothing is saved or upserted, but the check
                    // below still reads liveTVStreams from the repository.
                    if (streamResponse != null) {
                        getRepository(requireContext()).saveStreams(
                            streamResponse,
                            BaseActivity.currentPlaylist,
                            1
                        )

                        getRepository(requireContext()).upsertCategories(1)
                        getRepository(requireContext()).upsertStreams(1)
                    }

                    val tvStreams =
                        getRepository(requireContext()).liveTVStreams
                    // Success depends on the repository's stored list, not on the responses: a
                    // null or empty list shows the empty state.
                    if (!tvStreams.isNullOrEmpty()) {
                        // dismiss and the fragment result must run on the main thread, hence the
                        // switch away from Dispatchers.IO.
                        withContext(Dispatchers.Main) { sendResultAndDismiss(1) }
                    } else {
                        showEmptyMessage()
                    }

                } else showErrorMessage()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorMessage()
        }
    }

     fun showErrorMessage() {
        // Ensure this runs on the UI thread; a dialog that has already left its screen shows nothing
        ContextCompat.getMainExecutor(context ?: return).execute {
            view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.dialog_message)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.dialog_title)?.text =
                getString(R.string.download_failed_simple)
            view?.findViewById<AppCompatButton>(R.id.positive_button)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatButton>(R.id.negative_button)?.visibility = View.VISIBLE
        }
    }

    /**
     * Same layout changes as the error state, with a different title, so the same retry and cancel
     * buttons apply.
     */
    private fun showEmptyMessage() {
        ContextCompat.getMainExecutor(context ?: return).execute{
            view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.dialog_message)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.dialog_title)?.text = getString(R.string.live_tv_empty_msg)
            view?.findViewById<AppCompatButton>(R.id.positive_button)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatButton>(R.id.negative_button)?.visibility = View.VISIBLE
        }
    }

    /**
     * The code is stored under the key ModuleRequest, both as the request key and inside the
     * bundle. A listener registered for that key gets, for example, 1 after a successful download
     * or 12 after Cancel.
     */
    private fun sendResultAndDismiss(resultCode: Int) {
        parentFragmentManager.setFragmentResult(
            "ModuleRequest",
            bundleOf("ModuleRequest" to resultCode)
        )
        dismiss()
    }


    companion object {

        /**
         * The two strings go into the arguments bundle, which onCreate reads back into param1 and
         * param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DownloadingLiveTvFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
