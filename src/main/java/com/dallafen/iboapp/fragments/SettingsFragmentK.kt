/*
 * Shows a settings grid of seven tiles in four columns, where each tile position starts one flow:
 * choosing a player, choosing a theme, hiding categories behind a password, launching a speed test
 * app, changing the language, checking for updates, or showing account details. The update flow
 * asks the server for its versions and picks the highest one. If that is newer than the installed
 * version and the user agrees, an AsyncTask downloads the package, checks its length and signer,
 * and opens it in the installer through a FileProvider URI. Player and language choices both come
 * back as a fragment result under the same request key. Several flows cast the host activity to
 * MainActivity.
 */
package com.dallafen.iboapp.fragments

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.FragmentTransaction
import androidx.leanback.widget.VerticalGridView

import com.dallafen.iboapp.IBOApplication
import com.dallafen.iboapp.R
import com.dallafen.iboapp.activities.BaseActivity
import com.dallafen.iboapp.activities.MainActivity
import com.dallafen.iboapp.activities.SplashActivityK
import com.dallafen.iboapp.adapters.SettingsAdapter
import com.dallafen.iboapp.models.IboUpdateModel
import com.dallafen.iboapp.models.IboUpdatePostBody
import com.dallafen.iboapp.network.getIboApi
import com.dallafen.iboapp.url.IBO_API
import com.dallafen.iboapp.utility.ItemClickSupport

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Parameter arguments
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Needs a host activity that is a MainActivity, because the player, language and account flows
 * cast requireActivity() to it.
 */
class SettingsFragmentK : Fragment() {
    var settingsAdapter: SettingsAdapter? = null
    var intent: Intent? = null
    /**
     * Spinner dialog shown while the update check runs; every branch of the Retrofit callback
     * dismisses it.
     */
    var updateDialog: ProgressDialog? = null
    /**
     * Holds the running download task so the progress dialog's cancel listener can reach it and
     * cancel it.
     */
    var downloadFile: DownloadFile? = null
    private var mParam1: String? = null
    private var mParam2: String? = null
    /**
     * Parallel to mLanguage, index for index: the language list shows the mLanguage entries, and
     * the chosen index picks the locale code from this array.
     */
    private var mLocale: Array<String>? = null
    private lateinit var mLanguage: Array<String>
    /**
     * Default package to try first for the speed test. It is overwritten when a search finds
     * another package, so later taps launch that package directly.
     */
    var packageName: String = "org.zwanoo.android.speedtest"
    var hideCategoriesFragment: HideCategoriesFragmentK? = null
    /**
     * Highest server version found so far, kept as a string and compared as a float. Being a
     * field, it carries over between update checks, so a later check starts from the highest
     * version already seen.
     */
    var latest_version: String = "0"
    var latest_url: String = ""

    /**
     * Reads the two optional string arguments that newInstance stores; when the fragment has no
     * arguments, both stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = requireArguments().getString(ARG_PARAM1)
            mParam2 = requireArguments().getString(ARG_PARAM2)
        }
    }

    /**
     * Shows a spinner, posts an empty IboUpdatePostBody and handles the reply asynchronously. The
     * reply's app list gives the newest version, which is then compared with the installed
     * versionName to offer an update or report up to date. Failure, a false status or a null body
     * or list only dismisses the spinner, except onFailure, which also shows an error dialog.
     */
    fun checkForUpdates() {
        // get latest updates
        updateDialog = ProgressDialog(context)
        updateDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        updateDialog?.setMessage(
            resources.getString(R.string.check_for_update) + "..."
        )
        updateDialog?.show()
        // The service is built on each call from the base URL; the request runs off the main
        // thread and its callbacks come back through enqueue.
        val api = getIboApi(IBO_API.BASE_URL)
        api.service.getUpdates(IboUpdatePostBody())
            .enqueue(object : Callback<IboUpdateModel> {
                override fun onResponse(
                    call: Call<IboUpdateModel>,
                    response: Response<IboUpdateModel>
                ) {
                    val updateModel = response.body()
                    if (response.body() != null)
                        Log.i("SettingsFragment", "onResponse: body: " + response.body())
                    // The body is checked for null before use because an error response has no
                    // parsed body.
                    if (updateModel != null && updateModel.data
                            .IBOPLAYERAPP != null
                    ) {
                        if (updateModel.status) {
                            // get latest version
                            for (i in updateModel.data
                                .IBOPLAYERAPP.indices) {
                                // Keeps the entry whose version parses to the larger float,
                                // together with its URL. For example, with latest_version at "0"
                                // and entries "2.1", "2.3", "2.2", the result is "2.3" with the
                                // second entry's update_url.
                                if (latest_version.toFloat() < updateModel.data
                                        .IBOPLAYERAPP.get(i)
                                        .app_version
                                        .toFloat()
                                ) {
                                    latest_version = updateModel.data
                                        .IBOPLAYERAPP.get(i).app_version
                                    latest_url = updateModel.data
                                        .IBOPLAYERAPP.get(i).update_url
                                }
                            }
                            //get current version
                            var current_version: String? = null
                            // Reads the installed versionName. If the lookup throws,
                            // current_version stays null and the !! in the comparison below
                            // throws.
                            try {
                                val packageInfo = context!!.packageManager.getPackageInfo(
                                    context!!.packageName, 0
                                )
                                current_version = packageInfo.versionName
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                            }
                            //compare and notfify user
                            if (current_version!!.toFloat() < latest_version.toFloat()) {
                                // The spinner is dismissed before either result dialog so that the
                                // two dialogs do not stack.
                                updateDialog!!.dismiss()
                                AlertDialog.Builder(context)
                                    .setTitle(R.string.update_info)
                                    .setMessage(R.string.update_msg)
                                    .setPositiveButton(R.string.yes) { dialog, which ->
                                        downloadFile = DownloadFile()
                                        // With no connected network, tapping yes neither starts a
                                        // download nor shows a message.
                                        if (isNetworkAvailable()) downloadFile!!.execute(
                                            latest_url
                                        )
                                    }
                                    .setNegativeButton(R.string.no) { dialog, which -> dialog.dismiss() }
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show()
                            } else {
                                updateDialog!!.dismiss()
                                AlertDialog.Builder(context)
                                    .setTitle(R.string.up_to_date)
                                    .setMessage(R.string.up_to_date)
                                    .setPositiveButton(R.string.ok) { dialog, which -> dialog.dismiss() }
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show()
                            }
                        } else {
                            Log.i("SettingsFragment", "onResponse: status false")
                            updateDialog!!.dismiss()
                        }
                    } else {
                        Log.i("SettingsFragment", "onResponse: null models")
                        updateDialog!!.dismiss()
                    }
                }

                // Called for transport errors such as no connection or an unparsable body. HTTP
                // error codes go to onResponse with a null body instead.
                override fun onFailure(call: Call<IboUpdateModel>, t: Throwable) {
                    Log.i("SettingsFragment", "onResponse: failure")
                    updateDialog!!.dismiss()
                    AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage("There was an error while checking for update, please try again later")
                        .setPositiveButton(R.string.ok) { dialog, which -> dialog.dismiss() }
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
                }
            })
    }

    /**
     * Inner class, so it uses the fragment's context through requireContext(); the fragment must
     * stay attached from onPreExecute to onPostExecute. It takes the package URL as its single
     * parameter and returns true only for a complete download with a matching signer.
     */
    inner class DownloadFile :
        AsyncTask<String?, Int?, Boolean?>() {
        var dialog: ProgressDialog? = null
        var update_url: String? = null
        override fun onPreExecute() {
            super.onPreExecute()
            dialog = ProgressDialog(requireContext())
            dialog?.setIndeterminate(true)
            dialog?.setMessage(requireContext().resources.getString(R.string.updating))
            dialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            dialog?.setCancelable(true)
            dialog?.show()
            // Cancelling the dialog by back or outside touch cancels the task through the outer
            // downloadFile field, interrupting it if it is running.
            dialog?.setOnCancelListener { downloadFile!!.cancel(true) }
        }

        /**
         * Streams the URL into the app's private files directory in 1024-byte chunks, overwriting
         * any earlier download of the same name. IOExceptions are logged and give false.
         */
        override fun doInBackground(vararg params: String?): Boolean {
            try {
                val url = URL(params[0])
                val c = url.openConnection() as HttpURLConnection
                c.requestMethod = "GET"
                c.connect()
                // Is -1 when the server sends no length. In that case no progress is published,
                // the dialog stays indeterminate, and the later length check fails, so the result
                // is false.
                val fileLength = c.contentLength
                val cw = ContextWrapper(requireContext())
                val Path = cw.getFilesDir().getAbsolutePath() + "/Iboapp/"
                val PathFile = File(Path)
                PathFile.mkdirs()
                val file = File(PathFile, IBO_API.APP_NAME)
                val fos = FileOutputStream(file)
                val `is` = c.inputStream
                val data = ByteArray(1024)
                var total: Long = 0
                var count: Int
                try {
                    // read returns -1 at end of stream; each chunk's byte count is added to the
                    // total before it is written.
                    while (`is`.read(data).also { count = it } != -1) {
                        total += count.toLong()
                        // Percent of bytes received, for example 524288 of 2097152 bytes gives 25.
                        if (fileLength > 0) publishProgress(
                            (total * 100 / fileLength).toInt()
                        )
                        fos.write(data, 0, count)
                    }
                } finally {
                    fos.close()
                    `is`.close()
                }
                // The file must be exactly as long as the server reported, and it must also pass
                // hasSameSigner; anything else falls through to return false.
                if (file.length() == fileLength.toLong() && hasSameSigner(file)) return true
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Accepts the archive only if it parses as a package, has this app's package name, and
         * carries the same set of signing certificates as the installed app. Order of certificates
         * is ignored by comparing them as sets.
         */
        private fun hasSameSigner(file: File): Boolean {
            val pm = requireContext().packageManager
            val ownPackage = requireContext().packageName
            // Returns null when the file cannot be parsed as a package, and that rejects it.
            val archive = pm.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNATURES)
                ?: return false
            if (archive.packageName != ownPackage) return false
            val installed = try {
                pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES)
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }
            val archiveSigs = archive.signatures
            val installedSigs = installed.signatures
            // An archive with no signatures is rejected even if the installed app also had none.
            if (archiveSigs == null || installedSigs == null || archiveSigs.isEmpty()) return false
            return archiveSigs.toSet() == installedSigs.toSet()
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
            // The first progress value switches the dialog from indeterminate to a 0–100 bar.
            dialog?.setIndeterminate(false)
            dialog?.max = 100
            dialog?.progress = values[0]!!
        }

        override fun onPostExecute(aBoolean: Boolean?) {
            super.onPostExecute(aBoolean)
            if (dialog != null) {
                if (dialog?.isShowing == true) {
                    dialog?.dismiss()
                }
            }
            // The path here must match the one doInBackground wrote to, since the file is located
            // again by name.
            if (aBoolean!!) {
                //installing new version
                val cw = ContextWrapper(requireContext())
                val Path = cw.getFilesDir().getAbsolutePath() + "/Iboapp/"
                // The file is in private storage, so it is shared through a content URI from the
                // FileProvider with authority "<package>.provider".
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(
                    FileProvider.getUriForFile(
                        requireContext(), requireActivity().applicationContext
                            .packageName + ".provider", File(Path + IBO_API.APP_NAME)
                    ), "application/vnd.android.package-archive"
                )
                // Lets the installer read the content URI. NEW_TASK is added because the start is
                // made from a context rather than through the fragment.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                requireContext().startActivity(intent)
            } else {
                // Shown for every false result: an I/O error, a length mismatch or a signer
                // mismatch.
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle("Update")
                builder.setMessage(requireContext().resources.getString(R.string.download_failed))
                builder.setPositiveButton("OK"
                ) { dialog, which -> dialog.dismiss() }
                builder.show()
            }
        }
    }

    private fun showPlayers() {
        // A FragmentManager keeps one listener per request key, so registering "OptionRequest"
        // here replaces any language listener left over from openLanguageSettings. The chosen
        // index is saved as the player position in MainActivity.
        requireActivity().supportFragmentManager.setFragmentResultListener("OptionRequest",
            this,
            FragmentResultListener { requestKey, result ->
                val i = result.getInt("OptionRequest")
                (requireActivity() as MainActivity).saveCurrentPlayerPosition(i)
            })

        // The dialog opens with the saved position preselected; its index 0 or 1 matches the order
        // of the two names listed here.
        val playerOptionsFragmentK =
            PlayerOptionsFragment.newInstance(arrayListOf("Exo Player", "VLC Player"), (requireActivity() as MainActivity).currentPlayerPosition)
        playerOptionsFragmentK.show(requireActivity().supportFragmentManager, "PLAYER_OPTIONS")
    }

    fun showThemes() {
        val fragment = ThemesFragment.newInstance()
        fragment.show(requireActivity().supportFragmentManager, "ChangeTheme")
    }

    /**
     * Requires a stored old user info model with data; the !! operators throw if either is null.
     * The MAC comes from BaseActivity.session.
     */
    fun showAccountInfo() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.account_info)
        val mac_Address = "${BaseActivity.session.mac}"
        val device_key = "${IBOApplication.getIboOldUserInfoModel()!!.data!!.device_key}"
        val expiry_date =
            "${requireContext().getString(R.string.expiry_date)}${IBOApplication.getIboOldUserInfoModel()!!.data!!.expiry_date}"

        builder.setMessage("MAC: $mac_Address\nDevice Key: $device_key\n$expiry_date")
        builder.setNegativeButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    private fun showSpeedTestAppNotFound() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.app_not_found_title)
        builder.setMessage(R.string.app_not_found_msg)
        builder.setNegativeButton(R.string.ok) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    /**
     * Registers the result listener before showing the options dialog. The chosen index picks a
     * locale code from mLocale and a name from mLanguage, both filled in onViewCreated. Then it
     * applies the locale, saves the preference and restarts from the splash activity.
     */
    private fun openLanguageSettings() {
        requireActivity().supportFragmentManager.setFragmentResultListener("OptionRequest",
            this,
            FragmentResultListener { requestKey, result ->
                val i = result.getInt("OptionRequest")

                val language = mLocale!![i]
                val locale = Locale(language)
                Locale.setDefault(locale)
                val config = Configuration()
                config.locale = locale
                // Changing the default locale and the configuration only updates these resources.
                // Restarting through SplashActivityK below rebuilds the screens in the new
                // language.
                resources.updateConfiguration(config, resources.displayMetrics)

                (requireActivity() as MainActivity)?.saveLanguagePreference(mLanguage[i])
                startActivity(Intent(requireActivity(), SplashActivityK::class.java))
                requireActivity().finish()
            })

        val lang = ArrayList<String>()
        lang.addAll(mLanguage)

        Log.i("TAG", "openLanguageSettings: language option: ${(requireActivity() as MainActivity).languagePreference}")

        // indexOf gives -1 when the saved preference is not one of the listed names; it is passed
        // on unchanged as the preselected position.
        var pos = lang.indexOf((requireActivity() as MainActivity).languagePreference)
        val playerOptionsFragmentK =
            PlayerOptionsFragment.newInstance(lang, pos)
        playerOptionsFragmentK.show(requireActivity().supportFragmentManager, "LANGUAGE_OPTIONS")
    }

    /**
     * Tries the default package first and launches it at once if found. Otherwise it searches
     * installed apps on a background thread while a "searching" dialog is shown.
     */
    fun openSpeedTestApp() {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(R.string.searching_speed_test_apps)
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
        // The package list is loaded on the calling thread before the search thread starts.
        val packages = requireContext().packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
        // try default package name
        intent = requireContext().packageManager.getLaunchIntentForPackage(packageName)
        if (intent == null) {
            //package not found, trying to search for package
            val thread = Thread(Runnable {
                for (i in packages.indices) {
                    val packageInfo = packages[i]
                    val appName: String? = packageInfo.applicationInfo.loadLabel(requireContext().packageManager).toString()
                    Log.i("TAG", "openSpeedTestApp: $appName")
                    if (appName == null)
                        continue
                    else if (appName.lowercase(Locale.getDefault()).replace(" ", "").contains("speedtest")) {
                        packageName = packageInfo.packageName
                        intent = requireContext().packageManager.getLaunchIntentForPackage(packageName)
                        break
                    }
                }

                //check if package is there
                if (intent != null) {
                    // Dialog work is posted to the main executor because this runs on the search
                    // thread.
                    ContextCompat.getMainExecutor(context!!).execute { alertDialog.cancel() }
                    requireContext().startActivity(intent)
                } else {
                    ContextCompat.getMainExecutor(context!!).execute {
                        alertDialog.cancel()
                        showSpeedTestAppNotFound()
                    }
                }

            })
            thread.start()
        } else {
            // Found by the default package, so no search thread is needed.
            alertDialog.cancel()
            requireContext().startActivity(intent)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * The icon array lines up with the settings_items titles by index, and the click handler maps
     * grid positions to actions in that same order.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titles = resources.getStringArray(R.array.settings_items)
        val res_id = intArrayOf(
            R.drawable.outline_video_settings_white_48,
            R.drawable.outline_palette_white_48,
            R.drawable.outline_visibility_off_white_48,
            R.drawable.outline_speed_white_48,
            R.drawable.outline_translate_white_48,
            R.drawable.outline_cloud_download_white_48,
            R.drawable.outline_info_white_48
        )
        // Loaded here, so openLanguageSettings works only after the view exists.
        mLanguage = resources.getStringArray(R.array.mlanguage)
        mLocale = resources.getStringArray(R.array.mlocale)

        settingsAdapter = SettingsAdapter(titles, res_id, context)
        view.findViewById<VerticalGridView>(R.id.settings_recycler_view).setNumColumns(4)
        view.findViewById<VerticalGridView>(R.id.settings_recycler_view)
            .setAdapter(settingsAdapter)
        //set on item click listeners
        ItemClickSupport.addTo(view.findViewById<VerticalGridView>(R.id.settings_recycler_view))
            .setOnItemClickListener { itemRecyclerView, position, v ->
                when (position) {
                    // Position 2 is the hide-categories tile, reached only through checkPassword;
                    // 6 is account info.
                    0 -> showPlayers()
                    1 -> showThemes()
                    6 -> showAccountInfo()
                    4 -> openLanguageSettings()
                    3 -> openSpeedTestApp()
                    5 -> checkForUpdates()
                    2 -> checkPassword()
                }
            }
        view.findViewById<VerticalGridView>(R.id.settings_recycler_view).requestFocus()
    }

    companion object {
        /**
         * Stores both parameters as string arguments that onCreate reads back; null values are
         * allowed.
         */
        fun newInstance(param1: String?, param2: String?): SettingsFragmentK {
            val fragment = SettingsFragmentK()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }

    private fun openHideCategories() {
        // The created fragment is cached and reused on later openings, and the transaction is
        // added to the back stack so that back returns here.
        if (hideCategoriesFragment == null)
            hideCategoriesFragment = HideCategoriesFragmentK.newInstance("", "")
        val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        fragmentTransaction.replace(
            R.id.fragment_layout,
            hideCategoriesFragment!!, "HIDE_CATEGORIES"
        ).addToBackStack(null).commit()
    }

    /**
     * Builds a numeric password dialog. An empty entry only shows a toast. A wrong entry shows a
     * toast and reopens a fresh dialog, so the user can retry until they cancel. A match opens the
     * hide-categories screen.
     */
    private fun checkPassword() {
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        layout.top = 15
        layout.bottom = 15

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.parental_control))
        val input = EditText(requireContext())
        input.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        input.hint = getString(R.string.parental_control_pwd_hint)
        // On devices reporting that hardware feature, the input gets explicit white text and hint
        // colors.
        if (requireContext().packageManager.hasSystemFeature("amazon.hardware.fire_tv")) {
            input.setHintTextColor(
                ContextCompat.getColor(requireContext(), R.color.white_overlay)
            )
            input.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        }
        layout.addView(input)

        builder.setView(layout)
        builder.setPositiveButton(getString(R.string.ok)) { dialog, _ ->
            val pwd: String = input.text.toString()
            // The built-in button closes the dialog after this handler, so an empty entry also
            // closes it.
            if (pwd.equals("", ignoreCase = true))
                showToast(getString(R.string.enter_all_fields))
            else {
                if (pwd == appPassword) {
                    dialog.dismiss()
                    openHideCategories()
                } else {
                    showToast(getString(R.string.wrong_password))
                    dialog.dismiss()
                    checkPassword()
                }
            }
        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    /**
     * Read from the "preibo" preferences on each access, with a fixed default when no password has
     * been stored.
     */
    private val appPassword: String?
        get() {
            return requireActivity().getSharedPreferences("preibo", Context.MODE_PRIVATE).getString(
                "APP_PASSWORD", "00000"
            )
        }

    private fun showToast(message:String) =
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

    /**
     * Checks only that the active network reports connected, not that the update server can be
     * reached.
     */
    private fun isNetworkAvailable():Boolean{
        val cm =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        var isConnected = false
        if (networkInfo != null && networkInfo.isConnected) isConnected = true
        return isConnected
    }
}
