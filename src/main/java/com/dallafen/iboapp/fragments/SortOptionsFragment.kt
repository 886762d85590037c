/*
 * Presents a single-column list of sort options, highlights the one held by the host MainActivity,
 * and returns the chosen option as a code. onCreate reads the current position from the activity
 * and builds the adapter before the view exists. onViewCreated then attaches that adapter,
 * preselects and focuses the row, and installs the click listener. A click maps the row to a code,
 * saves it in the activity, sends it under "SortRequest" to the parent fragment manager and
 * dismisses. The host must be a MainActivity, since every activity access casts to it.
 */
package com.dallafen.iboapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.dallafen.iboapp.R
import com.dallafen.iboapp.activities.MainActivity
import com.dallafen.iboapp.adapters.SortOptionsAdapter
import com.dallafen.iboapp.utility.ItemClickSupport

/**
 * A simple [Fragment] subclass.
 * Use the [SortOptionsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SortOptionsFragment : DialogFragment() {
    private var currentSortOption: Int = 0
    private lateinit var sortOptionsAdapter: SortOptionsAdapter
    private var onOptionClickListener =
        ItemClickSupport.OnItemClickListener { parent, position, v ->
            // Map the clicked row to its sort option code
            val result = when (position) {
                // Rows 0 to 4 map in order to 111 to 115, so row 3 gives 114; any other position
                // falls back to 111.
                0 -> 111
                1 -> 112
                2 -> 113
                3 -> 114
                4 -> 115
                else -> 111
            }
            (requireActivity() as MainActivity).saveCurrentSortOption(result)
            // The same code is both stored on the activity and delivered as the fragment result,
            // so both hold the same value after a click.
            sendResultAndDismiss(result)
        }

    private fun sendResultAndDismiss(result: Int) {
        parentFragmentManager.setFragmentResult(
            "SortRequest",
            bundleOf("SortRequest" to result)
        );
        dismiss();
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Done in onCreate so the adapter, built with this position, already exists when
        // onViewCreated attaches it.
        currentSortOption = (requireActivity() as MainActivity).getCurrentSortOptionPosition()
        sortOptionsAdapter = SortOptionsAdapter(requireContext(), currentSortOption)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sort_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One column makes the grid a plain vertical list.
        requireView().findViewById<VerticalGridView>(R.id.sort_options_view).setNumColumns(1)
        requireView().findViewById<VerticalGridView>(R.id.sort_options_view).adapter =
            sortOptionsAdapter
        requireView().findViewById<VerticalGridView>(R.id.sort_options_view).selectedPosition =
            currentSortOption
        requireView().findViewById<VerticalGridView>(R.id.sort_options_view).requestFocus()
        ItemClickSupport.addTo(requireView().findViewById<RecyclerView>(R.id.sort_options_view))
            .setOnItemClickListener(onOptionClickListener)
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment SortOptionsFragment.
         */
        @JvmStatic
        fun newInstance() = SortOptionsFragment()
    }
}
