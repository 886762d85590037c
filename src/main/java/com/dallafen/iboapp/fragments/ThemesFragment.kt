/*
 * Lets the user pick a theme from a single-column list and applies it at once while the dialog
 * stays open. onCreate takes the current theme position from the host MainActivity and creates the
 * adapter with it. onViewCreated attaches the adapter, preselects and focuses that row, and wires
 * the click listener. A click updates the position in the fragment, the adapter and the activity,
 * redraws the list, then asks the activity to change the theme.
 */
package com.dallafen.iboapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.dallafen.iboapp.R
import com.dallafen.iboapp.activities.MainActivity
import com.dallafen.iboapp.adapters.ThemesAdapter
import com.dallafen.iboapp.utility.ItemClickSupport

/**
 * A simple [Fragment] subclass.
 * Use the [ThemesFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ThemesFragment : DialogFragment() {
    private var currentThemePosition: Int = 0
    private lateinit var themesAdapter: ThemesAdapter
    /**
     * Unlike the sort dialog, this listener neither dismisses the dialog nor sends a fragment
     * result; the choice reaches the app only through MainActivity.
     */
    var onThemeClickListener =
        ItemClickSupport.OnItemClickListener { _, position, _ ->
            currentThemePosition = position
            // Set before notifyDataSetChanged so the rebinding it triggers reads the new position.
            themesAdapter.currentPosition = currentThemePosition
            (requireActivity() as MainActivity).saveCurrentThemePosition(currentThemePosition)
            themesAdapter.notifyDataSetChanged()
            (requireActivity() as MainActivity).changeTheme(currentThemePosition)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentThemePosition = (requireActivity() as MainActivity).getCurrentThemePosition()
        themesAdapter = ThemesAdapter(requireContext(), currentThemePosition)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_themes, container, false)
    }

    /**
     * Runs after onCreate, so themesAdapter is already initialized when it is attached here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<VerticalGridView>(R.id.themes_vertical_grid_view).setNumColumns(1)
        requireView().findViewById<VerticalGridView>(R.id.themes_vertical_grid_view).adapter =
            themesAdapter
        requireView().findViewById<VerticalGridView>(R.id.themes_vertical_grid_view).selectedPosition =
            currentThemePosition
        requireView().findViewById<VerticalGridView>(R.id.themes_vertical_grid_view).requestFocus()
        ItemClickSupport.addTo(requireView().findViewById<RecyclerView>(R.id.themes_vertical_grid_view))
            .setOnItemClickListener(onThemeClickListener)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment ThemesFragment.
         */
        @JvmStatic
        fun newInstance() = ThemesFragment()
    }
}
