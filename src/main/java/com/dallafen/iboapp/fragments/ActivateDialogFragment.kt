/*
 * Shows a dialog that cannot be cancelled and lists the device's MAC ID from the session and a
 * device key read from shared preferences. newInstance stores a title and message in the
 * arguments, and onCreate reads them back. The exit button is the only way to close the dialog: it
 * posts result 12 under the "ActivateRequest" key to the parent fragment manager and then
 * dismisses.
 */
package com.dallafen.iboapp.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.dallafen.iboapp.R
import com.dallafen.iboapp.activities.BaseActivity

private const val ARG_TITLE = "title"
private const val ARG_MESSAGE = "message"

class ActivateDialogFragment : DialogFragment() {

    private var dialogTitle: String? = null
    private var dialogMessage: String? = null

    companion object {
        @JvmStatic
        fun newInstance(title: String, message: String): ActivateDialogFragment {
            // Putting the values in the arguments bundle, not in fields, lets the framework
            // restore them when it recreates the fragment.
            return ActivateDialogFragment().apply {
                val bundle = Bundle()
                bundle.putString(ARG_TITLE, title)
                bundle.putString(ARG_MESSAGE, message)
                arguments = bundle
            }
        }
    }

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
        val view = inflater.inflate(R.layout.fragment_activate_dialog, container, false)
        // With this off, Back and taps outside the dialog do nothing, so the exit button is the
        // only way out.
        isCancelable = false

        val macId = view.findViewById<TextView>(R.id.mac_id)
        // getDeviceKey is called twice here. When no key is stored it returns "N/A", so the
        // empty-string branch applies only when it returns null.
        macId.text="MAC ID - ${BaseActivity.session.mac}\nDevice Key - ${if (getDeviceKey() !=null) getDeviceKey() else "" }"
        view.findViewById<AppCompatButton>(R.id.exit_button).setOnClickListener(View.OnClickListener {
            sendResultAndDismiss(12)
        })
        return view
    }
    /**
     * Reads "DEVICE_KEY" from the private "preibo" preferences through the application context.
     */
    private fun getDeviceKey():String?{
        val sharedPreferences = requireContext().applicationContext.getSharedPreferences("preibo",
            Context.MODE_PRIVATE)
        return sharedPreferences.getString("DEVICE_KEY", "N/A")
    }
    // Sends result back to the parent fragment and dismisses the dialog
    private fun sendResultAndDismiss(result: Int) {


        // The result bundle uses the same key as the request, so the listener reads the Int (12
        // from the exit button) under "ActivateRequest".
        parentFragmentManager.setFragmentResult(
            "ActivateRequest",
            bundleOf(
                "ActivateRequest" to result
            )
        )
        dismiss()
    }
}
