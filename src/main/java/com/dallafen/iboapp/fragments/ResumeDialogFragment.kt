package com.dallafen.iboapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.dallafen.iboapp.R

private const val ARG_TITLE = "title"
private const val ARG_MESSAGE = "message"

/**
 * A simple [Fragment] subclass.
 * Use the [ResumeDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ResumeDialogFragment : DialogFragment() {
    /**
     * The title and message are stored but no view in this class shows them.
     */
    private var dialogTitle: String? = null
    private var dialogMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            dialogTitle = it.getString(ARG_TITLE)
            dialogMessage = it.getString(ARG_MESSAGE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_resume_dialog, container, false)
        // Not cancelable, so back cannot close it without a result; the parent always gets 18 or
        // 19.
        isCancelable = false
        rootView.findViewById<AppCompatButton>(R.id.resume_button)
            .setOnClickListener {
                // 18 means resume and 19 means start over, sent under the "ResumeRequest" key.
                sendResultAndDismiss(18)
            }
        rootView.findViewById<AppCompatButton>(R.id.start_over_button).setOnClickListener {
            sendResultAndDismiss(19)
        }
        return rootView
    }

    private fun sendResultAndDismiss(resultCode: Int) {
        // The parent must listen for "ResumeRequest" on parentFragmentManager, or the choice is
        // lost.
        parentFragmentManager.setFragmentResult(
            "ResumeRequest",
            bundleOf("ResumeRequest" to resultCode)
        );
        dismiss();
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param title Parameter 1.
         * @param message Parameter 2.
         * @return A new instance of fragment ResumeDialogFragment.
         */
        @JvmStatic
        fun newInstance(title: String, message: String) =
            ResumeDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE, message)
                }
            }
    }
}
