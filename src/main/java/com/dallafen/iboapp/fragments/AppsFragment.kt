/*
 * Shows the installed apps as a five-column leanback grid of label, package name and banner or
 * icon. The app list is cached in BaseActivity.appsList. onViewCreated fills the cache if it is
 * empty and then loads the grid. onResume fills the cache again when it is empty, or when
 * BaseActivity.isAppListUpdated reports a change, and then reloads. Each load builds a new
 * AppsAdapter from the cached list.
 */
package com.dallafen.iboapp.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.leanback.widget.VerticalGridView
import com.dallafen.iboapp.R
import com.dallafen.iboapp.activities.BaseActivity
import com.dallafen.iboapp.adapters.AppsAdapter
import com.dallafen.iboapp.models.AppModel
import com.dallafen.iboapp.utility.PackageInformation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


class AppsFragment : Fragment() {
    private var mParam1: String? = null
    private var mParam2: String? = null
    var appsAdapter: AppsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
            mParam2 = it.getString(ARG_PARAM2)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.fragment_apps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
     var packageInformation= PackageInformation(requireContext())

        // The cache is filled before loadAppList runs, because loadAppList goes through
        // BaseActivity.appsList directly.
        if(BaseActivity.appsList==null)
            BaseActivity.setInstalledApps(requireActivity().packageManager)

        // loadAppList touches views, so it is launched on the main dispatcher, which runs it after
        // onViewCreated returns.
        CoroutineScope(Dispatchers.Main).launch {
            loadAppList()
        }


    }

    private fun loadAppList() {
        // A new adapter is made on each load, which replaces the old one, so reloading after a
        // change does not duplicate entries.
        appsAdapter = AppsAdapter(requireContext())

        requireView().findViewById<VerticalGridView>(R.id.apps_recycler_view).setNumColumns(5)
        requireView().findViewById<VerticalGridView>(R.id.apps_recycler_view).adapter = appsAdapter

        // The banner comes first and the icon is the fallback when loadBanner returns null, so TV
        // apps show their wide banner.
        BaseActivity.appsList.forEach { app ->
            val iconDrawable: Drawable? =
                app.activityInfo.loadBanner(requireActivity().packageManager)
                    ?: app.activityInfo.loadIcon(requireActivity().packageManager)

            appsAdapter?.addAppItem(
                AppModel(
                    name = app.loadLabel(requireActivity().packageManager),
                    packageName = app.activityInfo.packageName,
                    icon = iconDrawable
                )
            )

        }


    }

    /**
     * Tries the leanback launch intent and then the normal one, and takes the banner or else the
     * icon from it. Without any launch intent it falls back to the system default icon.
     */
    private fun getAppIcon(packageName: String,packageManager: PackageManager):Drawable?{

        var intent: Intent? = packageManager.getLeanbackLaunchIntentForPackage(packageName)
        if (intent == null) {
            intent = packageManager.getLaunchIntentForPackage(packageName)
        }
        var icon : Drawable?=null
        if (intent != null) {
            icon = packageManager.getActivityBanner(intent)
            if(icon==null)
                icon = packageManager.getActivityIcon(intent)
        } else {
            icon = packageManager.getDefaultActivityIcon()
        }
        return icon
    }

    override fun onResume() {
        super.onResume()

        // onViewCreated runs before onResume and has already filled the cache, so on first display
        // this usually goes to the isAppListUpdated branch. It reloads only if the installed apps
        // changed, for example after an install while the screen was away.
        if(BaseActivity.appsList==null) {
            BaseActivity.setInstalledApps(requireActivity().packageManager)
            CoroutineScope(Dispatchers.Main).launch {
                loadAppList()
            }
        } else if(BaseActivity.isAppListUpdated(requireActivity().packageManager)){
            BaseActivity.setInstalledApps(requireActivity().packageManager)
            CoroutineScope(Dispatchers.Main).launch {
                loadAppList()
            }
        }

    }

    private fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Both values go into the arguments so the framework can recreate them, and onCreate reads
     * them back.
     */
    companion object {
        fun newInstance(param1: String?, param2: String?): AppsFragment =
            AppsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
