/*
 * Shows a trial-status dialog with the device MAC and device key, choosing its message by whether
 * the trial has expired, and sends the pressed button to the parent fragment manager. newInstance
 * stores the key, remaining days and expiry flag as arguments. onCreate restores them, and
 * onCreateView builds the text and button handlers from them. Results go out under the
 * "UserRequest" key, which PlaylistDownloadErrorFragment also uses, so a listener for that key
 * receives codes from both dialogs.
 */
package com.dallafen.iboapp.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.dallafen.iboapp.R
import com.dallafen.iboapp.activities.BaseActivity

/**
 * Argument keys, written by newInstance and read back in onCreate; both sides must use the same
 * strings.
 */
private const val ARG_DEVICE_KEY = "device_key"
private const val ARG_DAYS_LEFT = "days_left"
private const val ARG_IS_EXPIRED = "is_expired"
private const val ACTIVE_TRAIL_MESSAGE =
    "IBO Player is free to try for 7 days.After this period, you are welcome to pay a small amount to support the app. Use the following information to upload your playlist or to extend your expiry date."
private const val TRAIL_EXPIRED_MESSAGE = ""

/**
 * A simple [Fragment] subclass.
 * Use the [TrailDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TrailDialogFragment : DialogFragment() {
    private var deviceKey: Int? = null
    private var daysLeft: Int? = null
    /**
     * Starts as true, so without arguments the dialog takes the expired branch and the positive
     * button sends 12.
     */
    private var isExpired: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 for an absent key, so deviceKey is non-null once arguments exist;
            // the text shows "null" only when no arguments were set.
            deviceKey = it.getInt(ARG_DEVICE_KEY)
            daysLeft = it.getInt(ARG_DAYS_LEFT)
            isExpired = it.getBoolean(ARG_IS_EXPIRED)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_trail_dialog, container, false)
        rootView.findViewById<TextView>(R.id.dialog_message)
            .setText(
                if (isExpired) TRAIL_EXPIRED_MESSAGE
                else ACTIVE_TRAIL_MESSAGE
            )

        rootView.findViewById<TextView>(R.id.mac_id).text =
            "Device ID - ${BaseActivity.session.getMAC()}\n\nDevice Key - $deviceKey"
        rootView.findViewById<AppCompatButton>(R.id.positive_button).setOnClickListener {
            // The positive button's code depends on the expiry flag: 12 when expired, 14
            // otherwise, while the activate button always sends 13.
            sendResultAndDismiss(if (isExpired) 12 else 14)
        }

        rootView.findViewById<AppCompatButton>(R.id.activate_button).setOnClickListener {
            sendResultAndDismiss(13)
        }
        rootView.findViewById<AppCompatButton>(R.id.positive_button).requestFocus()
        return rootView
    }

    private fun sendResultAndDismiss(resultCode: Int) {
        Log.i("trailtest", "sendResultAndDismiss: $resultCode")
        parentFragmentManager.setFragmentResult(
            "UserRequest",
            bundleOf("UserRequest" to resultCode)
        );
        dismiss();
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param deviceKey Parameter 1.
         * @param daysLeft Parameter 2.
         * @param isExpired Parameter 3.
         * @return A new instance of fragment TrailDialogFragment.
         */
        @JvmStatic
        fun newInstance(deviceKey: Int, daysLeft: Int, isExpired: Boolean) =
            TrailDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_DEVICE_KEY, deviceKey)
                    putInt(ARG_DAYS_LEFT, daysLeft)
                    putBoolean(ARG_IS_EXPIRED, isExpired)
                }
            }
    }
}
