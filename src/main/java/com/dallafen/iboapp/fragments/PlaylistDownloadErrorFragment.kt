/*
 * Shows a dialog for a playlist that failed to download, with the device MAC and device key, and
 * sends the pressed button back to the parent fragment manager. newInstance packs the title and a
 * change-server flag into arguments. onCreate unpacks them, and onCreateView uses them to fill the
 * title and show or hide the option button. Each button passes its own integer code to
 * sendResultAndDismiss under the "UserRequest" key, so the caller must listen for that key on the
 * parent fragment manager.
 */
package com.dallafen.iboapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.dallafen.iboapp.IBOApplication
import com.dallafen.iboapp.R
import com.dallafen.iboapp.activities.BaseActivity
import java.util.Locale

/**
 * Argument keys, written by newInstance and read back in onCreate.
 */
private const val ARG_PLAYLIST_TITLE = "param1"
private const val ARG_SHOW_CHANGE_SERVER = "param2"

/**
 * A simple [DialogFragment] subclass.
 * Use the [PlaylistDownloadErrorFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PlaylistDownloadErrorFragment : DialogFragment() {
    private var playlistTitle: String? = null
    /**
     * Defaults to false, so the option button stays hidden when no arguments were set.
     */
    private var showChangeServer: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            playlistTitle = it.getString(ARG_PLAYLIST_TITLE)
            showChangeServer = it.getBoolean(ARG_SHOW_CHANGE_SERVER)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_playlist_download_error, container, false)
        rootView.findViewById<TextView>(R.id.dialog_title)
            .setText("Playlist $playlistTitle: Download Error!")
        rootView.findViewById<TextView>(R.id.mac_id).text =
            "MAC - ${BaseActivity.session.getMAC()
                .uppercase(Locale.ROOT)}\n Device key - ${IBOApplication.getIboOldUserInfoModel().data!!.device_key}"
        rootView.findViewById<AppCompatButton>(R.id.positive_button).setOnClickListener {
            sendResultAndDismiss(11)
        }

        rootView.findViewById<AppCompatButton>(R.id.negative_button).setOnClickListener {
            sendResultAndDismiss(12)

        }

        rootView.findViewById<AppCompatButton>(R.id.option_button).setOnClickListener {
            sendResultAndDismiss(4)
        }

        // The option button's listener is attached either way, but a GONE view can be neither seen
        // nor focused, so code 4 can only be sent when showChangeServer is true.
        rootView.findViewById<AppCompatButton>(R.id.option_button).visibility =
            if (showChangeServer) View.VISIBLE else View.GONE

        rootView.findViewById<AppCompatButton>(R.id.positive_button).requestFocus()
        return rootView
    }

    /**
     * Uses "UserRequest" as both the request key and the bundle key, then closes the dialog; the
     * positive button, for example, delivers 11.
     */
    private fun sendResultAndDismiss(resultCode: Int) {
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
         * @param playlistTitle Parameter 1.
         * @param showChangeServer  Parameter 2
         * @return A new instance of DialogFragment PlaylistDownloadErrorFragment.
         */
        @JvmStatic
        fun newInstance(playlistTitle: String, showChangeServer: Boolean) =
            PlaylistDownloadErrorFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PLAYLIST_TITLE, playlistTitle)
                    putBoolean(ARG_SHOW_CHANGE_SERVER, showChangeServer)
                }
                // Back presses and outside taps do not close the dialog, so it ends only through a
                // button.
                isCancelable = false
            }
    }
}
