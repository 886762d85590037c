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

class DownloadingMoviesFragment : DialogFragment() {

    /**
     * Runs for any uncaught failure in a coroutine launched with this handler, including network
     * and repository errors.
     */
    private val handler = CoroutineExceptionHandler { _, exception ->
        // Print exception details for debugging
        exception.printStackTrace()
        Log.i("NetworkException: ", exception.toString())

        // Update the UI to show an error message
        showErrorMessage()
    }
    private var downloadJob: Job? = null
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_dowloading_movies, container, false)

        // The dialog can only be closed through sendResultAndDismiss, so the parent always gets a
        // "ModuleRequest" result.
        isCancelable = false;

        // Set up button listeners
        view.findViewById<AppCompatButton>(R.id.positive_button).setOnClickListener {
            // Retry reuses the same flow as onStart: the buttons hide and the progress bar shows
            // until a result or message appears.
            downloadMoviesPlaylist()
        }
        view.findViewById<AppCompatButton>(R.id.negative_button).setOnClickListener {
            sendResultAndDismiss(12)
        }

        return view
    }

    /**
     * onStart runs again each time the fragment restarts; onStop has cancelled the download that
     * was running, so one download runs at a time.
     */
    override fun onStart() {
        super.onStart()
        // Trigger movie download when the dialog becomes visible
        downloadMoviesPlaylist()
    }

    /**
     * The download belongs to the started dialog: it stops with it, and onStart starts it again.
     */
    override fun onStop() {
        super.onStop()
        downloadJob?.cancel()
    }

    private fun downloadMoviesPlaylist() {

        // Calls on the view are null-safe, so when the view is gone these UI changes are skipped.
        view?.findViewById<TextView>(R.id.dialog_title)?.text = getString(R.string.downloading_movies)
        view?.findViewById<TextView>(R.id.dialog_message)?.visibility = View.GONE
        view?.findViewById<AppCompatButton>(R.id.positive_button)?.visibility = View.GONE
        view?.findViewById<AppCompatButton>(R.id.negative_button)?.visibility = View.GONE
        view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE

        try {
            // Launch the coroutine in IO thread
            downloadJob = CoroutineScope(Dispatchers.IO).launch(handler) {
                val callGetMovieCategories = xtreamApi.service.getMovieCategories(
                    xtream_USERNAME,
                    xtream_PASSWORD
                )

                // Handle the API result
                if (callGetMovieCategories == null) {
                    // A null category list stops here, so no categories or streams are saved and
                    // the positive button can retry.
                    showErrorMessage()
                    return@launch
                }

                // Save movie categories
                getRepository(requireContext()).saveCategories(
                    categories = callGetMovieCategories,
                    playlistId = BaseActivity.currentPlaylist,
                    moduleType = 2
                )

                val callGetMovieStreams = xtreamApi.service.getMovies(
                    xtream_USERNAME,
                    xtream_PASSWORD
                )

                // Handle the API result
                if (callGetMovieStreams != null) {
                    // Save movie streams, then update categories and streams
                    getRepository(requireContext()).saveMovieStreams(
                        streams = callGetMovieStreams,
                        playlistId = BaseActivity.currentPlaylist,
                        moduleType = 2
                    )

                    // Upserts run only after streams are saved; when the streams call is null, the
                    // lookup below runs without either step.
                    getRepository(requireContext()).upsertCategories(moduleType = 2)
                    getRepository(requireContext()).upsertStreams(moduleType = 2)
                }

                // The result depends on all stored movies, not just this call's data, so earlier
                // stored streams can still yield result 2.
                val movies = getRepository(requireContext()).movieStreams
                if (movies!= null && movies.isNotEmpty()) {
                    // Result 2 marks success; the negative button sends 12 through the same
                    // "ModuleRequest" key and dismisses. The parent's listener runs on the main
                    // thread.
                    withContext(Dispatchers.Main) { sendResultAndDismiss(2) }
                } else {
                    showEmptyMessage()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorMessage()
        }
    }

    fun showErrorMessage() {
        // This is called from the IO coroutine and from the handler, so view changes are posted to
        // the main thread; a dialog that has already left its screen shows nothing.
        ContextCompat.getMainExecutor(context ?: return).execute {
            val progress = view?.findViewById<ProgressBar>(R.id.progress_bar)
            progress?.visibility = View.GONE
            val dialogMessage = view?.findViewById<TextView>(R.id.dialog_message)
            dialogMessage?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.dialog_title)?.text = getString(R.string.download_failed_simple)
            view?.findViewById<AppCompatButton>(R.id.positive_button)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatButton>(R.id.negative_button)?.visibility = View.VISIBLE
        }
    }

    private fun showEmptyMessage() {
        ContextCompat.getMainExecutor(context ?: return).execute {
            val progress = view?.findViewById<ProgressBar>(R.id.progress_bar)
            progress?.visibility = View.GONE
            val dialogMessage = view?.findViewById<TextView>(R.id.dialog_message)
            dialogMessage?.visibility = View.VISIBLE
            // Same layout as the error state with a different title, so the retry and cancel
            // buttons behave the same.
            view?.findViewById<TextView>(R.id.dialog_title)?.text = getString(R.string.movies_empty_msg)
            view?.findViewById<AppCompatButton>(R.id.positive_button)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatButton>(R.id.negative_button)?.visibility = View.VISIBLE
        }
    }

    private fun sendResultAndDismiss(result: Int) {
        // Key and bundle entry share the name "ModuleRequest"; listeners must read the Int under
        // that key.
        parentFragmentManager.setFragmentResult(
            "ModuleRequest",
            bundleOf("ModuleRequest" to result)
        )
        dismiss()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment DownloadingMoviesFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DownloadingMoviesFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
