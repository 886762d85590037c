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

class ExitDialogFragment : DialogFragment() {
    private var dialogTitle: String? = null
    private var dialogMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Title and message stay null when the dialog is created without newInstance; neither is
        // applied to the layout in this class.
        arguments?.let {
            dialogTitle = it.getString(ARG_TITLE)
            dialogMessage = it.getString(ARG_MESSAGE)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_exit_dialog, container, false)

        // Exit sends 12 and cancel sends 20 under "ExitRequest"; the parent tells them apart only
        // by these codes, so they must stay distinct.
        val exitButton = view.findViewById<AppCompatButton>(R.id.exit_button)
        exitButton.setOnClickListener {
            sendResultAndDismiss(12)
        }

        val cancelButton = view.findViewById<AppCompatButton>(R.id.cancel_button)
        cancelButton.setOnClickListener {
            // Close the fragment when the cancel button is clicked
            sendResultAndDismiss(20)
        }
        return view
    }

    /**
     * The result is set before dismiss so the parent receives it even though this fragment is
     * being removed.
     */
    private fun sendResultAndDismiss(resultCode: Int) {
        // Pass the result code back to the parent fragment
        parentFragmentManager.setFragmentResult("ExitRequest", bundleOf("ExitRequest" to resultCode))
        dismiss()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param title Parameter 1.
         * @param message Parameter 2.
         * @return A new instance of fragment ExitDialogFragment.
         */
        @JvmStatic
        fun newInstance(title: String, message: String) =
                ExitDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_TITLE, title)
                        putString(ARG_MESSAGE, message)
                    }
                }
    }
}
