package com.dallafen.iboapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.dallafen.iboapp.R

/**
 * Bundle keys for the message body and title arguments.
 */
private const val ARG_MESSAGE = "message"
private const val ARG_TITLE = "title"

/**
 * Shows one notification's title and message; the OK button closes it.
 */
class NotificationMessageFragment : DialogFragment() {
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
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_notification_message, container, false)
        view.findViewById<TextView>(R.id.notification_title).text = dialogTitle ?: ""
        view.findViewById<TextView>(R.id.notification_message).text = dialogMessage ?: ""
        val okButton = view.findViewById<AppCompatButton>(R.id.notification_ok_button)
        okButton.setOnClickListener { dismiss() }
        okButton.requestFocus()
        return view
    }

    companion object {
        /**
         * Use this factory method to create a new instance of this fragment. Title and message
         * may be null, as the fields of a server message are; they then show as empty text.
         */
        @JvmStatic
        fun newInstance(title: String?, message: String?) =
            NotificationMessageFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE, message)
                }
            }
    }
}
