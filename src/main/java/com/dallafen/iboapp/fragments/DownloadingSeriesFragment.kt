/*
 * Shows a non-cancelable dialog that downloads series categories and series from the xtream
 * service into the repository, then reports success to the parent through a fragment result.
 * onStart calls downloadSeriesPlaylist, which switches the dialog to its progress state and
 * launches an IO coroutine stored in downloadJob. onStop cancels that job, so each start of the
 * dialog begins a fresh download. A null category response, or any exception that reaches the
 * coroutine handler, goes to showErrorMessage, which reveals the retry and close buttons; an empty
 * stored series list goes to showEmptyMessage instead. Result code 3 is posted under ModuleRequest
 * only when the repository's series list is non-empty, and the close button dismisses the dialog
 * without a result.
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
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class DownloadingSeriesFragment : DialogFragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Holds the latest launched download, so onStop can cancel it; a retry overwrites it with the
     * new job.
     */
    private var downloadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_dowloading_series, container, false)
        // Back presses and outside taps are ignored, so the dialog closes only through the close
        // button or a successful download.
        isCancelable = false

        val positiveButton = view.findViewById<AppCompatButton>(R.id.positive_button)
        // Retries the whole download from the start, categories included.
        positiveButton.setOnClickListener {
            downloadSeriesPlaylist()
        }

        val negativeButton = view.findViewById<AppCompatButton>(R.id.negative_button)
        negativeButton.setOnClickListener {
            // Close the fragment when negative button is clicked
            dismiss()
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after onCreateView, so getView() is non-null here and the progress state is
        // shown before the coroutine starts.
        downloadSeriesPlaylist()
    }

    /**
     * The download belongs to the started dialog: it stops with it, and onStart starts it again.
     */
    override fun onStop() {
        super.onStop()
        downloadJob?.cancel()
    }

    /**
     * Exceptions thrown inside the coroutine arrive here rather than in the surrounding catch,
     * because launch returns before the body runs.
     */
    private val handler = CoroutineExceptionHandler { _, exception ->
        Log.i("NetworkException: ", "$exception")
        showErrorMessage()
    }

    private fun downloadSeriesPlaylist(){
        getView()?.findViewById<TextView>(R.id.dialog_title)?.text = getString(R.string.downloading_series)
        getView()?.findViewById<TextView>(R.id.dialog_message)?.visibility = View.GONE
        getView()?.findViewById<AppCompatButton>(R.id.positive_button)?.visibility = View.GONE
        getView()?.findViewById<AppCompatButton>(R.id.negative_button)?.visibility = View.GONE
        getView()?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE

        // This catch sees only failures raised while launching, not failures from the network or
        // repository calls.
        try {
            // Runs on an IO coroutine that onStop cancels, so it does not outlive the dialog.
            downloadJob = CoroutineScope(Dispatchers.IO).launch(handler) {
                Log.i("", "loadOnlinePlaylist: getting Series categories")
                val categories = xtreamApi.service.getSeriesCategories(xtream_USERNAME, xtream_PASSWORD)
                // Without categories the series are not requested at all, and the error state is
                // shown.
                if (categories == null) {
                    showErrorMessage()
                    return@launch
                }
                // The same number 3 is passed to every repository call and used as the result
                // code, so all of them must change together.
                getRepository(requireContext()).saveCategories(categories, BaseActivity.currentPlaylist, 3)
                Log.i("", "loadOnlinePlaylist: getting Series")
                val series = xtreamApi.service.getSeries(xtream_USERNAME, xtream_PASSWORD)
                // A null series response skips saving but does not fail the run; the check below
                // then decides on whatever series the repository already holds.
                if (series != null) {
                    getRepository(requireContext()).saveSeriesStreams(series, BaseActivity.currentPlaylist, 3)
                    getRepository(requireContext()).upsertCategories(3)
                    getRepository(requireContext()).upsertStreams(3)
                }

                // Success is judged from stored data, so an earlier non-empty series list still
                // closes the dialog with result 3 even if this download returned nothing.
                val seriesS = getRepository(requireContext()).seriesStreams
                if (!seriesS.isNullOrEmpty())
                    // Fragment transactions and dismiss must run on the main thread, hence the
                    // switch away from IO.
                    withContext(Dispatchers.Main) { sendResultAndDismiss(3) }
                else
                    showEmptyMessage()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorMessage()
        }
    }

    internal fun showErrorMessage() {
        // The coroutine runs off the main thread, so view changes are posted to the main executor;
        // getView() may be null by then, hence the safe calls, and a dialog that has already left
        // its screen shows nothing.
        ContextCompat.getMainExecutor(context ?: return).execute {
            getView()?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
            getView()?.findViewById<TextView>(R.id.dialog_message)?.visibility = View.VISIBLE
            getView()?.findViewById<TextView>(R.id.dialog_title)?.text = getString(R.string.download_failed_simple)
            getView()?.findViewById<AppCompatButton>(R.id.positive_button)?.visibility = View.VISIBLE
            getView()?.findViewById<AppCompatButton>(R.id.negative_button)?.visibility = View.VISIBLE
        }
    }

    /**
     * Follows the same main-executor path as showErrorMessage and differs only in the title, so
     * the user can retry or close.
     */
    private fun showEmptyMessage() {
        ContextCompat.getMainExecutor(context ?: return).execute {
            getView()?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
            getView()?.findViewById<TextView>(R.id.dialog_message)?.visibility = View.VISIBLE
            getView()?.findViewById<TextView>(R.id.dialog_title)?.text = getString(R.string.series_empty_msg)
            getView()?.findViewById<AppCompatButton>(R.id.positive_button)?.visibility = View.VISIBLE
            getView()?.findViewById<AppCompatButton>(R.id.negative_button)?.visibility = View.VISIBLE
        }
    }

    /**
     * The key ModuleRequest names both the request and the bundle entry, so a listener reads the
     * code under that same key.
     */
    private fun sendResultAndDismiss(resultCode: Int) {
        // Pass the result code back to the parent fragment
        parentFragmentManager.setFragmentResult("ModuleRequest", bundleOf("ModuleRequest" to resultCode))
        dismiss()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment DownloadingSeriesFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                DownloadingSeriesFragment().apply {
                    // Fragment arguments are restored when the fragment is recreated, which is why
                    // onCreate reads these values from arguments rather than from fields.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
