/*
 * Dialog that lists player option strings in a one-column grid, preselects and focuses the current
 * one, and on click reports the chosen index to the parent fragment manager, then closes. onCreate
 * reads the newInstance arguments and builds the adapter that onViewCreated attaches. Without
 * arguments the lateinit adapter is never set and onViewCreated throws.
 */
package com.dallafen.iboapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.leanback.widget.VerticalGridView
import com.dallafen.iboapp.R
import com.dallafen.iboapp.adapters.PlayerOptionsAdapter
import com.dallafen.iboapp.utility.ItemClickSupport

private const val ARG_OPTIONS_LIST = "options_list"
private const val ARG_CURRENT_OPTION = "current_option"

class PlayerOptionsFragment : DialogFragment() {
    private lateinit var playerOptionsAdapter: PlayerOptionsAdapter
    private lateinit var optionsList: ArrayList<String>
    /**
     * Index of the option marked current, which is also the grid's first selected row.
     */
    private var currentOption = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            optionsList =
                requireArguments().getSerializable(ARG_OPTIONS_LIST) as ArrayList<String>
            currentOption = requireArguments().getInt(ARG_CURRENT_OPTION)
            playerOptionsAdapter = PlayerOptionsAdapter(requireContext(), currentOption, optionsList)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_player_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<VerticalGridView>(R.id.player_options_view).setNumColumns(
            1
        )
        requireView().findViewById<VerticalGridView>(R.id.player_options_view).setAdapter(
            playerOptionsAdapter
        )
        requireView().findViewById<VerticalGridView>(R.id.player_options_view).setSelectedPosition(
            currentOption
        )
        requireView().findViewById<VerticalGridView>(R.id.player_options_view).requestFocus()
        ItemClickSupport.addTo(requireView().findViewById<VerticalGridView>(R.id.player_options_view))
            .setOnItemClickListener(onOptionClickListener)
    }

    /**
     * The clicked row index is the result. A listener registered for "OptionRequest" on the parent
     * fragment manager reads it from the bundle under that same key.
     */
    private val onOptionClickListener = ItemClickSupport.OnItemClickListener { _, position, _ -> sendResultAndDismiss(position) }

    private fun sendResultAndDismiss(resultCode: Int) {
        parentFragmentManager.setFragmentResult("OptionRequest", bundleOf("OptionRequest" to resultCode))
        dismiss()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         *
         * @return A new instance of fragment PlayerOptionsFragment.
         */
        @JvmStatic
        fun newInstance(
            optionsList: ArrayList<String>,
            currentPosition: Int
        ): PlayerOptionsFragment {
            val fragment = PlayerOptionsFragment()
            val args = Bundle()
            // The list is stored as Serializable, and onCreate casts it back to ArrayList<String>
            // without a check.
            args.putSerializable(ARG_OPTIONS_LIST, optionsList)
            args.putInt(ARG_CURRENT_OPTION, currentPosition)
            fragment.arguments = args
            return fragment
        }
    }
}
