/*
 * Lets the user hide or show categories per module. A left grid holds three rows (television,
 * movies and series), each with its category count; the right grid holds the selected module's
 * categories after the first three. A module click loads that module's categories into a new
 * adapter and moves focus to the right grid. A category click flips the category's hidden flag,
 * saves it through the repository and copies the flag onto every stream of that category in the
 * module's stream list. On creation, a posted runnable clicks the first module row so that live TV
 * categories appear.
 */
package com.dallafen.iboapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallafen.iboapp.R;
import com.dallafen.iboapp.adapters.CategoryRecyclerViewAdapterK;
import com.dallafen.iboapp.adapters.HideCategoriesAdapter;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.room.StreamCategory;
import com.dallafen.iboapp.room.StreamInfo;
import com.dallafen.iboapp.utility.ItemClickSupport;

import java.util.ArrayList;

public class HideCategoriesFragment extends Fragment {
    /**
     * Row of the highlighted module in the left grid, 0 to 2; the runnable clicks this row.
     */
    int currentModulePosition = 0;
    /**
     * Module code 1 (live TV), 2 (movies) or 3 (series), passed to hideStreams; it stays 0 until
     * the first module click.
     */
    int currentModule;

    @BindView(R.id.module_list)
    VerticalGridView moduleListView;
    @BindView(R.id.category_list)
    VerticalGridView categoryListView;
    CategoryRecyclerViewAdapterK moduleAdapter;
    HideCategoriesAdapter hideCategoriesAdapter;
    ArrayList<StreamCategory> moduleList;
    ArrayList<StreamCategory> categoryList;

    /**
     * Both parameters are ignored.
     */
    public static HideCategoriesFragment newInstance(String param1, String param2) {
        HideCategoriesFragment fragment = new HideCategoriesFragment();
        return fragment;
    }

    public HideCategoriesFragment() {
        // Required empty public constructor
    }

    ItemClickSupport.OnItemClickListener moduleClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            ArrayList<StreamCategory> streamCategories;
            // Row 1 maps to movies (code 2), row 2 to series (3), and row 0 or any other row to
            // live TV (1).
            switch (position) {
                case 1:
                    currentModule = 2;
                    streamCategories = IboRepositoryKt.getRepository(requireContext()).getMovieCategories();
                    break;
                case 2:
                    currentModule = 3;
                    streamCategories = IboRepositoryKt.getRepository(requireContext()).getSeriesCategories();
                    break;
                default:
                    currentModule = 1;
                    streamCategories = IboRepositoryKt.getRepository(requireContext()).getLiveTVCategories();
                    break;
            }
            ArrayList<StreamCategory> categoryList = new ArrayList<>();
            // The first three categories are never listed. Example: five categories give indices 3
            // and 4; three or fewer give an empty list.
            if (streamCategories.size() > 3) {
                for (int i = 3; i < streamCategories.size(); i++) {
                    categoryList.add(streamCategories.get(i));
                }
            }
            // Qualified with the outer class because the local categoryList shadows the field.
            HideCategoriesFragment.this.categoryList = categoryList;
            // The old row is redrawn before currentModulePosition moves on. Swapping these lines
            // would leave the old row highlighted.
            moduleAdapter.setCurrentPosition(position);
            moduleAdapter.notifyItemChanged(position);
            moduleAdapter.notifyItemChanged(currentModulePosition);
            currentModulePosition = position;
            // A new adapter is made on each module click; the category click listener was added to
            // the grid view, not to an adapter.
            hideCategoriesAdapter = new HideCategoriesAdapter(HideCategoriesFragment.this.categoryList, getContext());
            categoryListView.setAdapter(hideCategoriesAdapter);
            categoryListView.requestFocus();
        }
    };

    ItemClickSupport.OnItemClickListener categoryClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            // Order: flip the flag, redraw the row, persist the category, then push the new flag
            // to its streams using currentModule.
            categoryList.get(position).setHidden(!categoryList.get(position).isHidden());
            hideCategoriesAdapter.notifyItemChanged(position);
            IboRepositoryKt.getRepository(requireContext()).updateStreamCategory(categoryList.get(position));
            hideStreams(categoryList.get(position), currentModule);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_hide_categories, container, false);
        ButterKnife.bind(this, v);

        moduleList = getModuleList();
        moduleAdapter = new CategoryRecyclerViewAdapterK(getContext(), moduleList);
        moduleListView.setAdapter(moduleAdapter);

        categoryList = new ArrayList<>();
        ArrayList<StreamCategory> streamCategories = IboRepositoryKt.getRepository(requireContext()).getLiveTVCategories();
        // With three or fewer live TV categories, the category grid gets no adapter and neither
        // grid gets a click listener, so only the module rows show.
        if (streamCategories.size() > 3) {
            for (int i = 3; i < streamCategories.size(); i++) {
                categoryList.add(streamCategories.get(i));
            }

            hideCategoriesAdapter = new HideCategoriesAdapter(categoryList, getContext());
            categoryListView.setAdapter(hideCategoriesAdapter);
            ItemClickSupport.addTo(moduleListView).setOnItemClickListener(moduleClickListener);
            ItemClickSupport.addTo(categoryListView).setOnItemClickListener(categoryClickListener);
            // Posting defers the click until the main thread has handled pending work such as
            // laying out the module grid.
            moduleListView.post(runnable);
        }
        return v;
    }

    ArrayList<StreamCategory> getModuleList() {
        ArrayList<StreamCategory> moduleList = new ArrayList<>();
        // The third argument is the module's category count; the last one is 1, 2 or 3 in row
        // order, matching the codes a module click assigns to currentModule.
        moduleList.add(new StreamCategory("111111", getString(R.string.television), IboRepositoryKt.getRepository(requireContext()).getLiveTVCategories().size(), "1p", 1, false, 1));
        moduleList.add(new StreamCategory("222222", getString(R.string.movies), IboRepositoryKt.getRepository(requireContext()).getMovieCategories().size(), "1p", 2, false, 2));
        moduleList.add(new StreamCategory("333333", getString(R.string.series), IboRepositoryKt.getRepository(requireContext()).getSeriesCategories().size(), "1p", 3, false, 3));
        return moduleList;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // findViewHolderForAdapterPosition returns null when the row has no view holder yet.
            moduleListView.findViewHolderForAdapterPosition(currentModulePosition).itemView.performClick();
        }
    };

    /**
     * Picks the stream list by module code (1 for live TV, 2 for movies, anything else for
     * series). It then copies the category's hidden flag onto each stream whose catId equals the
     * category id, skipping streams with a null catId, and sends only the matched streams to
     * updateStreams. Example: category "7" now hidden, with streams whose catIds are "7", null,
     * "9" and "7", sends two streams, both hidden.
     */
    void hideStreams(StreamCategory streamCategory, int moduleType) {
        ArrayList<StreamInfo> streamInfos;
        switch (moduleType) {
            case 1:
                streamInfos = IboRepositoryKt.getRepository(requireContext()).getLiveTVStreams();
                break;
            case 2:
                streamInfos = IboRepositoryKt.getRepository(requireContext()).getMovieStreams();
                break;
            default:
                streamInfos = IboRepositoryKt.getRepository(requireContext()).getSeriesStreams();
                break;
        }
        ArrayList<StreamInfo> updateStreamInfos = new ArrayList<StreamInfo>();
        for (StreamInfo info : streamInfos) {
            if (info.getCatId() != null && info.getCatId().equals(streamCategory.getCategoryId())) {
                info.setHidden(streamCategory.isHidden());
                updateStreamInfos.add(info);
            }
        }
        IboRepositoryKt.getRepository(requireContext()).updateStreams(updateStreamInfos);
    }
}
