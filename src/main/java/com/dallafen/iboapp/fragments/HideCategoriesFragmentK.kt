/*
 * Lets the user pick one of three content modules (television, movies, series), see that module's
 * categories after the first three, and toggle each one hidden. Toggling writes the category and
 * every stream in it back through the repository. The module grid and the hide grid are wired
 * through ItemClickSupport. A module click replaces categoryList, rebuilds the hide adapter and
 * sets currentModule, which a later category click passes to hideStreams. On creation a posted
 * runnable clicks the first module row so the hide list starts filled, and a button opens a dialog
 * that saves a new numeric password.
 */
package com.dallafen.iboapp.fragments

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.VerticalGridView
import com.dallafen.iboapp.R
import com.dallafen.iboapp.adapters.CategoryRecyclerViewAdapterK
import com.dallafen.iboapp.adapters.HideCategoriesAdapter
import com.dallafen.iboapp.room.StreamCategory
import com.dallafen.iboapp.room.StreamInfo
import com.dallafen.iboapp.room.getRepository
import com.dallafen.iboapp.utility.ItemClickSupport

/**
 * Bundle keys for the two optional string arguments that newInstance stores and onCreate reads
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/** A simple [Fragment] subclass. */
class HideCategoriesFragmentK : Fragment() {
    private var mParam1: String? = null
    private var mParam2: String? = null
    /**
     * The three fixed module rows built by getModulesList, in the order that moduleClickListener
     * maps by row index.
     */
    private var moduleList: ArrayList<StreamCategory>? = null
    /**
     * Categories currently offered for hiding. It is replaced whole on each module click, and
     * categoryClickListener indexes it by row, so it must be the list the hide grid's current
     * adapter was built from.
     */
    private var categoryList: ArrayList<StreamCategory>? = null
    private var moduleAdapter: CategoryRecyclerViewAdapterK? = null
    private var hideCategoriesAdapter: HideCategoriesAdapter? = null
    /**
     * Row index of the highlighted module. It is used to redraw the old highlight and tells
     * runnable which row to click.
     */
    private var currentModulePosition = 0
    /**
     * Module code 1, 2 or 3 handed to hideStreams. It starts at 0, but the posted click of row 0
     * sets it to 1 once the module grid is laid out.
     */
    private var currentModule = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = requireArguments().getString(ARG_PARAM1)
            mParam2 = requireArguments().getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_hide_categories, container, false)
        // Each module row shows the size of that module's full category list, including the first
        // three entries that are never offered for hiding.
        moduleList = getModulesList()
        moduleAdapter = CategoryRecyclerViewAdapterK(context, moduleList)
        val moduleRecyclerView: VerticalGridView = rootView.findViewById(R.id.module_recycler_view)
        moduleRecyclerView.setAdapter(moduleAdapter)
        categoryList = ArrayList()
        // This first fill is always live TV; the posted module click replaces it with the list for
        // currentModulePosition.
        val categories: ArrayList<StreamCategory> = getRepository(requireContext()).liveTVCategories

        val pChangeButton: ImageButton = rootView.findViewById(R.id.pin_change_button)
        pChangeButton.setOnClickListener(View.OnClickListener { changePassword() })
        // The first three categories are never offered for hiding; a list of three or fewer leaves
        // the live TV hide list empty, and the other modules can still be chosen.
        if (categories.size > 3) {
            for (i in 3 until categories.size) {
                categoryList!!.add(categories[i])
            }
        }
        hideCategoriesAdapter = HideCategoriesAdapter(categoryList, context)
        val hideCategoryRecyclerView: VerticalGridView =
            rootView.findViewById(R.id.hide_categories_recycler_view)
        hideCategoryRecyclerView.setAdapter(hideCategoriesAdapter)
        // Module clicks swap the hide list and category clicks toggle hidden state. Both listeners
        // are property initializers, so they already exist when onCreateView runs.
        ItemClickSupport.addTo(rootView.findViewById<VerticalGridView>(R.id.module_recycler_view))
            .setOnItemClickListener(this.moduleClickListener);
        ItemClickSupport.addTo(rootView.findViewById<VerticalGridView>(R.id.hide_categories_recycler_view))
            .setOnItemClickListener(this.categoryClickListener);
        // Posting waits until the grid has laid out its rows; runnable needs a view holder at
        // currentModulePosition and its !! throws without one.
        moduleRecyclerView.post(runnable)
        return rootView
    }

    /**
     * Builds the three fixed module rows. The final constructor argument 1, 2 or 3 equals the
     * currentModule code that moduleClickListener sets for row 0, 1 or 2, and the third argument
     * is that module's category count.
     */
    private fun getModulesList(): ArrayList<StreamCategory> {
        val modules: ArrayList<StreamCategory> = ArrayList()
        modules.add(
            StreamCategory(
                "111111",
                getString(R.string.television),
                getRepository(requireContext()).liveTVCategories.size,
                "1p",
                1,
                false,
                1
            )
        )
        modules.add(
            StreamCategory(
                "222222",
                getString(R.string.movies),
                getRepository(requireContext()).movieCategories.size,
                "1p",
                2,
                false,
                2
            )
        )
        modules.add(
            StreamCategory(
                "333333",
                getString(R.string.series),
                getRepository(requireContext()).seriesCategories.size,
                "1p",
                3,
                false,
                3
            )
        )
        return modules
    }

    /**
     * Maps row 0, 1, 2 to module codes 1, 2, 3 and their category lists; any other row falls back
     * to live TV. Example: clicking row 2 sets currentModule to 3 and loads the series categories.
     */
    private val moduleClickListener =
        ItemClickSupport.OnItemClickListener { recyclerView, position, v ->
            val categories: ArrayList<StreamCategory>
            when (position) {
                0 -> {
                    currentModule = 1
                    categories = getRepository(requireContext()).liveTVCategories
                }

                1 -> {
                    currentModule = 2
                    categories = getRepository(requireContext()).movieCategories
                }

                2 -> {
                    currentModule = 3
                    categories = getRepository(requireContext()).seriesCategories
                }

                else -> {
                    currentModule = 1
                    categories = getRepository(requireContext()).liveTVCategories
                }
            }

            val hideableCategories: ArrayList<StreamCategory> = ArrayList()
            // Same skip as in onCreateView: a module with 5 categories offers entries 3 and 4, and
            // one with 3 or fewer offers none.
            if (categories.size > 3) {
                for (i in 3 until categories.size) {
                    hideableCategories.add(categories[i])
                }
            }
            categoryList = hideableCategories
            // Both the new and the previously selected row are redrawn so the highlight moves;
            // currentModulePosition still holds the previous module row.
            moduleAdapter!!.currentPosition = position
            moduleAdapter!!.notifyItemChanged(position)
            moduleAdapter!!.notifyItemChanged(currentModulePosition)
            currentModulePosition = position
            // The hide grid gets a fresh adapter over the new list, and focus moves to it so the
            // remote continues into the categories.
            hideCategoriesAdapter = HideCategoriesAdapter(categoryList, context)
            val hideCategoryRecyclerView: VerticalGridView =
                requireView().findViewById(R.id.hide_categories_recycler_view)
            hideCategoryRecyclerView.setAdapter(hideCategoriesAdapter)
            hideCategoryRecyclerView.requestFocus()
        }

    /**
     * Flips the clicked category's hidden flag, redraws that row, saves the category, and then
     * applies the same flag to each of its streams in the module given by currentModule.
     */
    private val categoryClickListener: ItemClickSupport.OnItemClickListener =
        ItemClickSupport.OnItemClickListener { recyclerView, i, v ->
            categoryList!![i].isHidden =
                !(categoryList!![i].isHidden)
            hideCategoriesAdapter!!.notifyItemChanged(i)
            getRepository(requireContext()).updateStreamCategory(categoryList!![i])
            hideStreams(categoryList!![i], currentModule)
        }

    /**
     * Clicks the module row at currentModulePosition (0 on first run), which loads that module's
     * hide list as if the user had chosen it.
     */
    private val runnable = Runnable {
        requireView().findViewById<VerticalGridView>(R.id.module_recycler_view).findViewHolderForAdapterPosition(
            currentModulePosition
        )!!.itemView.performClick()
    }

    /**
     * Picks the stream list by module code: 1 is live TV, 2 is movies, and any other value is
     * series. Streams with a null catId are skipped. The category id string is parsed with toInt,
     * so a non-numeric id throws NumberFormatException. Matching streams get the category's flag
     * and are written in one updateStreams call, which gets an empty list when nothing matches.
     */
    private fun hideStreams(category: StreamCategory, moduleType: Int) {
        val streams: ArrayList<StreamInfo> = when (moduleType) {
            1 -> {
                getRepository(requireContext()).liveTVStreams
            }

            2 -> {
                getRepository(requireContext()).movieStreams
            }

            else -> {
                getRepository(requireContext()).seriesStreams
            }
        }
        val updatedStreams: ArrayList<StreamInfo> = ArrayList()
        for (info in streams) {
            if (info.catId != null && info.catId == category.categoryId.toInt()) {
                info.isHidden = category.isHidden
                updatedStreams.add(info)
            }
        }

        getRepository(requireContext()).updateStreams(updatedStreams)
    }

    /**
     * Dialog with one masked numeric field. OK saves a non-empty entry as the app password, while
     * an empty entry only shows a toast; the dialog closes on OK either way.
     */
    private fun changePassword() {
        val linearLayout = LinearLayout(requireContext())
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.top = 15
        linearLayout.bottom = 15
        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setTitle(getString(R.string.change_pwd_title))

        val pwdRegister = EditText(requireContext())
        pwdRegister.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        pwdRegister.hint = getString(R.string.parental_control_pwd_change_hint)
        // On devices that report this system feature, the hint and text colors are set explicitly.
        if (requireContext().getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            pwdRegister.setHintTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white_d
                )
            )
            pwdRegister.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        }

        linearLayout.addView(pwdRegister)
        alertDialog.setView(linearLayout)
        alertDialog.setPositiveButton(
            getString(R.string.ok)
        ) { _, _ ->
            val password: String = pwdRegister.getText().toString()
            if (!password.equals("", ignoreCase = true)) {
                saveAppPassword(password)
            } else {
                showToast(getString(R.string.enter_all_fields))
            }
        }
        alertDialog.setNegativeButton(
            getString(R.string.cancel)
        ) { dialog, _ -> dialog.dismiss() }

        alertDialog.show()
    }

    /**
     * Writes the preference file and key that LiveTv.getAppPassword reads, so the next
     * adult-category check uses the new value; commit writes synchronously before the toast.
     */
    private fun saveAppPassword(password: String) {
        // Save app password in shared preferences
        requireActivity().getSharedPreferences("preibo", Context.MODE_PRIVATE).edit()
            .putString("APP_PASSWORD", password)
            .commit()

        // Display a success message
        showToast(getString(R.string.password_updated))
    }

    private fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT)
            .show()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HideCategoriesFragmentK.
         */
        fun newInstance(param1: String?, param2: String?): HideCategoriesFragmentK {
            val fragment = HideCategoriesFragmentK()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.setArguments(args)
            return fragment
        }
    }
}
