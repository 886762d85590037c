/*
 * Splash screen that identifies the device, authenticates it with a remote service, optionally
 * activates it with a user-entered code, loads the chosen playlist and then opens MainActivity.
 * onResume picks a MAC-like identifier, checks storage permission, attaches a Firebase listener
 * and starts runOldAuthentication in login mode on an IO coroutine. A decoded user record leads
 * either to the trial dialog or to checkOldUserStatus, which calls loadPlaylist; that method
 * either reuses playlist data already in Room or calls loadOnlinePlaylist, which uses Xtream API
 * calls or an M3U download. The authenticationApiCalled flag stops overlapping authentication
 * runs. Because most of the work runs on background dispatchers, view and toast updates are posted
 * to the main executor, and dialog choices come back through fragment result listeners keyed by
 * request strings.
 */
package com.dallafen.iboapp.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.dallafen.iboapp.IBOApplication
import com.dallafen.iboapp.R
import com.dallafen.iboapp.fragments.ActivateDialogFragment
import com.dallafen.iboapp.fragments.ChangeServerDialogFragment
import com.dallafen.iboapp.fragments.PlaylistDownloadErrorFragment
import com.dallafen.iboapp.fragments.TrailDialogFragment
import com.dallafen.iboapp.models.IboActivationBody
import com.dallafen.iboapp.models.IboEncryptedUserInfoModel
import com.dallafen.iboapp.models.IboOldPostBody
import com.dallafen.iboapp.models.IboOldPostEncryptedBody
import com.dallafen.iboapp.models.IboOldUserInfoModel
import com.dallafen.iboapp.network.IS_DEMO_PLAYLIST
import com.dallafen.iboapp.network.getIboOldApi
import com.dallafen.iboapp.network.xtreamApi
import com.dallafen.iboapp.network.xtream_BASE_URL
import com.dallafen.iboapp.network.xtream_PASSWORD
import com.dallafen.iboapp.network.xtream_USERNAME
import com.dallafen.iboapp.room.getRepository
import com.dallafen.iboapp.url.IBO_API
import com.dallafen.iboapp.url.Xtream_API
import com.dallafen.iboapp.utility.Utils

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.Calendar
import java.util.Locale

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val IV_SIZE = 0
// Permission request code
private const val PERMISSION_REQUEST_CODE = 1
// Token key used for the encryption algorithm
private const val TOKEN_KEY = "REPLACE_WITH_32_CHAR_TOKEN_KEY__"
//Algo / Padding Scheme for Encryption
private const val PADDING = "AES/CBC/PKCS5Padding"
//Initialization Vector
private const val IV = "1212ASASASASASAS"
//Algo used for Encryption
private const val ALGO = "AES"

/**
 * Shared state used across the flow, such as session, activationCode, currentPlaylist,
 * currentPlaylistName, userName, password, database, databaseReference and TAG, is inherited from
 * BaseActivity rather than declared here.
 */
class SplashActivityK : BaseActivity() {

    /**
     * Assigned in onResume, so neither lateinit field may be read before the first resume.
     */
    private lateinit var pref: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    /**
     * Re-entry guard. runOldAuthentication sets it to true on entry. Only showLogin and
     * activationSucceeded set it back to false, so any call made while it is true returns without
     * doing anything.
     */
    private var authenticationApiCalled = false
    /**
     * Filled by setStreamListUrl from the playlist entry whose _id matches. If it stays empty,
     * loadPlaylist goes straight to the download-error dialog.
     */
    private var streamListUrl = ""

    /**
     * Copies a server message into the repository only when both the message and show_message
     * children exist and the message is not blank. A show_message of 1 sets hasFirebaseMessage to
     * true; any other value, including a null Int, sets it to false.
     */
    private val appValueEventListener: ValueEventListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            if (snapshot.hasChild("message") && snapshot.hasChild("show_message")) {
                val show = snapshot.child("show_message").getValue(Int::class.java)
                val message = snapshot.child("message").getValue(String::class.java)
                if (!message.isNullOrBlank()) {
                    getRepository(this@SplashActivityK).hasFirebaseMessage = show == 1
                    getRepository(this@SplashActivityK).firebaseMessage = message
                }
            }
        }

        // Database errors are ignored, so the repository keeps whatever message state it already
        // had.
        override fun onCancelled(error: DatabaseError) {

        }
    }

    /**
     * The theme is set before super.onCreate so the layout inflates with it. The session's
     * playlist user and expiry fields are cleared so values from a previous run are not shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_IBO)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        session.currentPlaylistUserName = ""
        session.currentPlaylistExpiryDateRaw = ""
        session.currentPlaylistExpiryDate = ""
        setupViews()
        setInstalledApps(packageManager)
    }

    /**
     * Runs on every resume, so the device identifier and preferences are refreshed each time. The
     * listener and login are started only when storage permission is already granted. Otherwise
     * the permission request is made, and onRequestPermissionsResult starts the same two steps.
     */
    override fun onResume() {
        super.onResume()
        setMacAddress()
        pref = getSharedPreferences("preibo", MODE_PRIVATE)
        editor = pref.edit()
        databaseReference = database.getReference("ibo_app")
        if (hasStoragePermission()) {
            databaseReference.addValueEventListener(appValueEventListener)
            CoroutineScope(Dispatchers.IO).launch {
                runOldAuthentication(false, "")
            }
        } else {
            requestStoragePermission()
        }
    }

    /**
     * Any exception from detaching the listener is swallowed here, including one from a reference
     * that was never set up.
     */
    override fun onPause() {
        super.onPause()
        try {
            databaseReference.removeEventListener(appValueEventListener)
        } catch (_: Exception) {
        }
    }

    /**
     * Detaches the listener again on stop; onResume attaches it once more before the next login
     * attempt.
     */
    override fun onStop() {
        super.onStop()
        try {
            databaseReference.removeEventListener(appValueEventListener)
        } catch (_: Exception) {
        }
    }

    /**
     * finishAffinity closes every activity in this task, not just the splash screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this activity's own request code is handled. An empty result array (a cancelled
        // request) is treated the same as a denial and closes the task.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                databaseReference.addValueEventListener(appValueEventListener)
                CoroutineScope(Dispatchers.IO).launch {
                    runOldAuthentication(false, "")
                }
            } else {
                finishAffinity()
            }
        }
    }

    /**
     * Mirrors the input field into activationCode after each edit; the click and editor-action
     * listeners check that value before activating.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            activationCode = s.toString()
        }
    }

    /**
     * The code field and login button start hidden and are shown only by showLogin.
     */
    private fun setupViews() {
        setLogoImage()
        findViewById<EditText>(R.id.user_name).visibility = View.GONE
        findViewById<EditText>(R.id.user_name).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.user_name).setOnEditorActionListener(editorActionListener)
        findViewById<AppCompatButton>(R.id.login_button).visibility = View.GONE
        findViewById<AppCompatButton>(R.id.login_button).setOnClickListener(loginClickListener)
    }

    /**
     * Clears the re-entry guard first so the next activation attempt can run. The view changes are
     * posted because callers include network callbacks and IO coroutines.
     */
    private fun showLogin() {
        authenticationApiCalled = false
        ContextCompat.getMainExecutor(this).execute {
            setLogoImage()
            updateStatusText("")
            findViewById<AppCompatButton>(R.id.login_button).visibility = View.VISIBLE
            findViewById<EditText>(R.id.user_name).visibility = View.VISIBLE
            findViewById<EditText>(R.id.user_name).requestFocus()
        }
    }

    /**
     * Changes view visibility directly, so it must run on the main thread; both callers are UI
     * listeners.
     */
    private fun hideLogin() {
        setLogoGif()
        findViewById<EditText>(R.id.user_name).visibility = View.GONE
        updateStatusText(getString(R.string.authenticating))
        findViewById<AppCompatButton>(R.id.login_button).visibility = View.GONE
    }

    private fun setLogoImage() {
        ContextCompat.getMainExecutor(this).execute {
            findViewById<ImageView>(R.id.ibo_logo_image).setImageResource(R.drawable.ibo_logo)
        }
    }

    /**
     * Glide loads the animated drawable into the logo view; setLogoImage replaces it with the
     * static image.
     */
    private fun setLogoGif() {
        ContextCompat.getMainExecutor(this).execute {
            Glide.with(this).load(R.drawable.ibo_start_drawable).into(findViewById<ImageView>(R.id.ibo_logo_image))
        }
    }

    private fun updateStatusText(statusInfo: String) {
        ContextCompat.getMainExecutor(this).execute {
            findViewById<TextView>(R.id.textView2).text = statusInfo
        }
    }

    /**
     * Only IME_ACTION_GO is consumed (returns true); every other action returns false so the
     * default handling still runs. The code sent is the field's text, which the text watcher keeps
     * equal to activationCode.
     */
    private val editorActionListener = TextView.OnEditorActionListener { textView, action, _ ->
        if (action == EditorInfo.IME_ACTION_GO) {
            if (!activationCode.isNullOrEmpty()) {
                hideKeyboard(this@SplashActivityK)
                hideLogin()
                CoroutineScope(Dispatchers.IO).launch {
                    runOldAuthentication(true, textView.text.toString())
                }
            } else {
                Toast.makeText(
                    this@SplashActivityK,
                    getString(R.string.enter_activation_code),
                    Toast.LENGTH_SHORT
                ).show()
            }
            return@OnEditorActionListener true
        }
        return@OnEditorActionListener false
    }

    /**
     * Hides the login controls as soon as activationCode is non-empty, but starts activation only
     * when the field itself also has text.
     */
    private val loginClickListener = View.OnClickListener {
        if (!activationCode.isNullOrEmpty()) {
            hideLogin()
            if (findViewById<EditText>(R.id.user_name).text.toString().isNotEmpty()) {
                CoroutineScope(Dispatchers.IO).launch {
                    runOldAuthentication(true, activationCode)
                }
            }
        } else {
            showToast(getString(R.string.enter_activation_code))
        }
    }

    /**
     * Posted to the main thread because it is called from Retrofit callbacks and from a catch
     * block inside an IO coroutine.
     */
    private fun activationFailed() {
        ContextCompat.getMainExecutor(this).execute {
            showLogin()
            showToast(getString(R.string.activation_failed))
        }
    }

    /**
     * Clears the guard before calling runOldAuthOnResponse so that a following authentication run
     * is not blocked.
     */
    private suspend fun activationSucceeded() {
        authenticationApiCalled = false
        runOldAuthOnResponse()
    }

    /**
     * Has two modes. In activation mode it sends the device identifier and code through an
     * enqueued Retrofit call and treats only a JSON statusCode of "000000" as success. In login
     * mode it sends a Base64-encoded request, decodes the Base64 responseData into a user model,
     * and routes trial users to the trial dialog and everyone else to checkOldUserStatus. Any
     * exception on the login path falls back to registerMac.
     */
    internal suspend fun runOldAuthentication(
        isActivation: Boolean,
        activationCode: String
    ) {
        // Returns early while another run is in progress; the flag is not reset on the login path
        // itself.
        if (authenticationApiCalled) {
            return
        }
        authenticationApiCalled = true
        if (isActivation) {
            //Activate User
            val body = IboActivationBody().apply {
                requestData.macAddress = session.mac
                requestData.activationCode = activationCode
            }
            try {
                var text = getString(R.string.activating)
                updateStatusText(text)
                // If activateMACID returns null instead of a Call, the elvis branch reports the
                // activation as failed.
                getIboOldApi(IBO_API.OLD_BASE_URL).service.activateMACID(body)
                    ?.enqueue(object : Callback<JsonElement> {
                        override fun onResponse(
                            call: Call<JsonElement>,
                            response: Response<JsonElement>
                        ) {
                            if (response.body() != null) {
                                try {
                                    Log.i(TAG, "onResponse: response body ? " + response.body())
                                    val jObject = JSONObject(response.body().toString())
                                    Log.i(TAG, "onResponse: jObject is null ? " + true)
                                    if (jObject.has("statusCode") && jObject.getString("statusCode") == "000000"
                                    ) {
                                        // The suspend function cannot be called from the plain
                                        // callback, so a new IO coroutine is launched for it.
                                        CoroutineScope(Dispatchers.IO).launch {
                                            activationSucceeded()
                                        }
                                    } else {
                                        activationFailed()
                                    }
                                } catch (e: Exception) {
                                    activationFailed()
                                }
                            } else {
                                activationFailed()
                            }
                        }

                        override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                            activationFailed()
                        }
                    }) ?: activationFailed()
            } catch (e: Exception) {
                activationFailed()
                e.printStackTrace()
            }
        } else {
            //Login
            val reqData = IboOldPostBody().apply {
                requestData.macAddress = session.mac
            }
            val postBody = IboOldPostEncryptedBody()
            // The inner request data is serialised with Gson and encoded using String.toBase64,
            // which uses NO_WRAP, so the value contains no line breaks.
            postBody.requestEnc = Gson().toJson(reqData.requestData).toBase64()
            // The request id is the prefix followed by the current epoch milliseconds, for example
            // boi123456789.
            postBody.requestId = "boi" + System.currentTimeMillis()
            try {
                val text = getString(R.string.authenticating)
                updateStatusText(text)
                val result = getIboOldApi(IBO_API.OLD_BASE_URL).service.getEncryptedLoginUserInfo(postBody)
                // If the result is null or of another type, the cast throws and control goes to
                // the catch block, which registers the device.
                val encryptedResponse: IboEncryptedUserInfoModel = result as IboEncryptedUserInfoModel
                val s = encryptedResponse.responseData.fromBase64()
                // The decoded text is spliced in as raw JSON. For example,
                // {"responseData":"decode_place_holder","status":true} becomes
                // {"data":{...decoded...},"status":true}. The rename applies to every occurrence
                // of the word "responseData" in the serialised text.
                encryptedResponse.responseData = "decode_place_holder"
                val decryptedResult = Gson().toJson(encryptedResponse).toString()
                    .replace("responseData", "data")
                    .replace("\"decode_place_holder\"", s)
                val newUserInfo =
                    Gson().fromJson(decryptedResult, IboOldUserInfoModel::class.java)
                if (newUserInfo != null) {
                    // checkOldUserStatus and showTrialDialog update views and show dialogs, so
                    // they run on the main thread.
                    ContextCompat.getMainExecutor(this).execute {
                        if (newUserInfo.data?.is_trial == 1) {
                            showTrialDialog(newUserInfo)
                        } else {
                            checkOldUserStatus(newUserInfo, isActivation)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure to fetch or decode the login response is treated as an unknown
                // device, which is then registered.
                val text = getString(R.string.registering_device)
                updateStatusText(text)
                registerMac(reqData)
                e.printStackTrace()
            }
        }
    }

    //Encryption Util Starts Here
    private val bKey = "AES_KEY_PLACEHOLDER_32_BYTES_XXX"
    private val bIV = "1212ASASASASASAS"
    /**
     * Encrypts with AES in CBC mode with PKCS5 padding, using the fixed bKey and bIV bytes. It
     * prepends the IV bytes to the ciphertext and Base64-encodes the result with DEFAULT flags,
     * which can add line breaks. For a 5-byte input, padding gives one 16-byte block, so 16 IV
     * bytes plus 16 ciphertext bytes make 32 bytes before encoding.
     */
    fun encryptAES(data: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val secretKey: SecretKey = SecretKeySpec(bKey.toByteArray(), "AES")
        val iv = IvParameterSpec(bIV.toByteArray())
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)
        val encrypted = cipher.doFinal(data.toByteArray())
        return (bIV.toByteArray() + encrypted).toBase64()
    }

    /**
     * These extensions are members of the activity, so they can only be used inside this class.
     * DEFAULT wraps lines, while the String overload below uses NO_WRAP.
     */
    fun ByteArray.toBase64(): String {
        return String(Base64.encode(this, Base64.DEFAULT), StandardCharsets.UTF_8)
    }

    fun String.toBase64(): String {
        return String(Base64.encode(this.toByteArray(), Base64.NO_WRAP), StandardCharsets.UTF_8)
    }

    /**
     * Hex-decodes the input and decrypts it with the same key and IV as encryptAES. Because
     * copyOfRange covers the whole array, every input byte is treated as ciphertext. A wrong key,
     * IV or padding makes doFinal throw.
     */
    private fun getDecryptedString(responseBody: String): String {
        val secretKey: SecretKey = SecretKeySpec(bKey.toByteArray(), "AES")
        val encryptedBytes = responseBody.hexToByteArray()
        val cipherText = encryptedBytes.copyOfRange(0, encryptedBytes.size)
        val ivSpec = IvParameterSpec(bIV.toByteArray())
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
        return String(cipher.doFinal(cipherText), Charsets.UTF_8)
    }

    /**
     * Formats each byte as two lowercase hex digits, with negative bytes shown in their unsigned
     * form; for example, [10, -1] becomes "0aff".
     */
    fun ByteArray.toHex(): String {
        return joinToString("") { "%02x".format(it) }
    }

    /**
     * Reads the text two characters at a time as base-16 values; for example, "0aff" becomes [10,
     * -1]. Only NumberFormatException, from non-hex characters, is caught, and in that case an
     * empty array is returned.
     */
    fun String.hexToByteArray(): ByteArray {
        return try {
            val len = length
            val data = ByteArray(len / 2)
            var i = 0
            while (i < len) {
                data[i / 2] = substring(i, i + 2).toInt(16).toByte()
                i += 2
            }
            data
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            byteArrayOf()
        }
    }

    /**
     * DEFAULT decoding accepts line breaks such as those produced by ByteArray.toBase64.
     */
    fun String.fromBase64(): String {
        return String(Base64.decode(this, Base64.DEFAULT), StandardCharsets.UTF_8)
    }
    //Encryption Util Ends Here

    private suspend fun downloadM3UPlaylist(streamListUrl: String) {
        // The blocking HTTP download runs on the Default dispatcher, and its Boolean result
        // decides whether to open the main screen or the retry dialog.
        val success = withContext(Dispatchers.Default) {
            downloadPlaylist(streamListUrl)
        }
        if (success) {
            startMainActivity()
        } else {
            showDownloadErrorFragment()
        }
    }

    /**
     * A non-null registration response opens the trial dialog, and a null response changes nothing
     * on screen. An exception shows the activation dialog instead.
     */
    private suspend fun registerMac(iboOldPostBody: IboOldPostBody) {
        try {
            getIboOldApi(IBO_API.OLD_BASE_URL).service.registerMAC(iboOldPostBody)?.let { user ->
                ContextCompat.getMainExecutor(this).execute {
                    showTrialDialog(user)
                }
            }
        } catch (e: Exception) {
            ContextCompat.getMainExecutor(this).execute {
                showActivationDialog()
            }
            e.printStackTrace()
        }

    }

    /**
     * Shows the device key returned by the server. When status is true, it stores the model in
     * IBOApplication and loads the playlist saved in preferences. When status is false, the
     * activation path returns to the login form and the login path only shows a toast. Callers run
     * this on the main thread because it touches views and shows toasts.
     */
    private fun checkOldUserStatus(iboOldUserInfoModel: IboOldUserInfoModel, isActivation: Boolean) {
        iboOldUserInfoModel.data?.apply {
            findViewById<TextView>(R.id.mac_address_text).text = "MAC - ${session.mac}\nDevice Key - $device_key"
        }
        Log.i(TAG, "checkOldUserStatus: status ${iboOldUserInfoModel.status}")
        if (iboOldUserInfoModel.status) {
            IBOApplication.setOldIboUserInfo(iboOldUserInfoModel)
            if (iboOldUserInfoModel.status == true) {
                loadPlaylist(getCurrentPlaylistPosition())
            } else {
                showExpiredDialog()
            }
        } else {
            if (isActivation) {
                val text = getString(R.string.authentication_failed)
                showLogin()
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Unknown Error occurred!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun loadOnlinePlaylist(streamListUrl: String) {
        updateStatusText(getString(R.string.downloading_playlist) + ": " + currentPlaylistName)
        val uri = Uri.parse(streamListUrl)
        if (uri.queryParameterNames.contains("username") && uri.queryParameterNames.contains("password")) {
            try {
                val newBaseUrl = uri.scheme + "://" + uri.authority
                Xtream_API.baseUrl = newBaseUrl
                userName = uri.getQueryParameter("username")
                password = uri.getQueryParameter("password")
                session.isXtreamPlaylist = true
                xtream_BASE_URL = "$newBaseUrl/"
                xtream_USERNAME = userName
                xtream_PASSWORD = password
                // downloadErrorHandler catches exceptions that escape this coroutine, for example
                // from the first two network calls, and shows the retry dialog.
                CoroutineScope(Dispatchers.IO).launch(downloadErrorHandler) {
                    val response = xtreamApi.service.getXtreamUserInfo(xtream_USERNAME, xtream_PASSWORD)
                    val liveCategories = xtreamApi.service.getLiveCategories(xtream_USERNAME, xtream_PASSWORD)
                    if (response == null || liveCategories == null) {
                        showDownloadErrorFragment()
                        return@launch
                    }
                    try {
                        session.currentPlaylistUserName = response.user_info.username
                        // exp_date is in epoch seconds and is multiplied by 1000 for Calendar. A
                        // null exp_date is shown as "Unlimited!".
                        session.currentPlaylistExpiryDateRaw =
                            response.user_info.exp_date?.let {
                                Calendar.getInstance(Locale.ENGLISH).apply {
                                    timeInMillis = it.toLong() * 1000
                                }.let {
                                    DateFormat.format("yyyy-MM-dd", it).toString()
                                }
                            } ?: run { "Unlimited!" }
                        session.currentPlaylistExpiryDate =
                            response.user_info.exp_date?.let {
                                Calendar.getInstance(Locale.ENGLISH).apply {
                                    timeInMillis = it.toLong() * 1000
                                }.let {
                                    DateFormat.format("EEEE dd, MMM yyyy", it).toString()
                                }
                            } ?: run {
                                "Unlimited!"
                            }
                        // Categories and streams are saved with type 1 for live, 2 for movies and
                        // 3 for series. A null live, movie or series stream list fails its !!
                        // check, ends in the empty catch block and then shows the error dialog,
                        // while null movie or series categories are simply skipped.
                        getRepository(this@SplashActivityK).saveCategories(liveCategories,
                            currentPlaylist, 1)
                        val channelList = xtreamApi.service.getChannels(xtream_USERNAME, xtream_PASSWORD)
                        getRepository(this@SplashActivityK).saveStreams(channelList!!, currentPlaylist,
                            1)
                        val movieCategories =
                            xtreamApi.service.getMovieCategories(xtream_USERNAME, xtream_PASSWORD)
                        movieCategories?.let {
                            getRepository(this@SplashActivityK).saveCategories(it, currentPlaylist, 2)
                        }
                        val movieList = xtreamApi.service.getMovies(xtream_USERNAME, xtream_PASSWORD)
                        getRepository(this@SplashActivityK).saveMovieStreams(movieList!!, currentPlaylist,
                            2)
                        val seriesCategories =
                            xtreamApi.service.getSeriesCategories(xtream_USERNAME, xtream_PASSWORD)
                        seriesCategories?.let {
                            getRepository(this@SplashActivityK).saveCategories(it, currentPlaylist, 3)
                        }
                        val seriesList = xtreamApi.service.getSeries(xtream_USERNAME, xtream_PASSWORD)
                        getRepository(this@SplashActivityK).saveSeriesStreams(seriesList!!, currentPlaylist,
                            3)
                        getRepository(this@SplashActivityK).upsertData()
                        getRepository(this@SplashActivityK).loadDataFromRoom(reload = true)
                        // The URL is saved only after every list has been stored. Because of this,
                        // loadPlaylist sees a matching saved URL, and reuses Room data, only after
                        // a complete load.
                        savePlaylistUrl(streamListUrl, currentPlaylist)
                        setLogoImage()
                        startMainActivity()
                        return@launch
                    } catch (_: Exception) {
                    }
                    showDownloadErrorFragment()
                }
            } catch (_: Exception) {
                session.isXtreamPlaylist = false
                CoroutineScope(Dispatchers.IO).launch {
                    downloadM3UPlaylist(streamListUrl)
                }
            }
        } else {
            session.isXtreamPlaylist = false
            CoroutineScope(Dispatchers.IO).launch {
                downloadM3UPlaylist(streamListUrl)
            }
        }
    }

    /**
     * Returns whatever saveChannelList returns for the response stream. Only IOException is turned
     * into false; other exceptions propagate to the caller.
     */
    private fun downloadPlaylist(streamListUrl: String): Boolean {
        return try {
            val url = URL(streamListUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connect()
            val inputStream = connection.inputStream
            getRepository(this).saveChannelList(inputStream)
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Resolves the playlist entry at the given index. If its _id is null, it marks a demo playlist
     * and writes "1a" back into the entry. If the saved URL equals this playlist's URL, it reloads
     * from Room and starts offline when at least one live channel exists. If the URLs differ, it
     * clears old playlist data and downloads again. An index outside urls throws.
     */
    private fun loadPlaylist(playlistPosition: Int) {
        setLogoGif()
        val playlistId = IBOApplication.getIboOldUserInfoModel().data!!.urls[playlistPosition]._id ?: run {
            IS_DEMO_PLAYLIST = true
            IBOApplication.getIboOldUserInfoModel().data!!.urls[playlistPosition]._id = "1a"
            "1a"
        }
        val playlistName = IBOApplication.getIboOldUserInfoModel().data!!.urls[playlistPosition].playlist_name ?: ""
        Log.i(TAG, "loadPlaylist: loading playlist: $playlistId")
        currentPlaylist = playlistId
        // A playlist name stored as the literal text "null" is shown as an empty name.
        currentPlaylistName = if (playlistName.isNullOrEmpty() || playlistName == "null") "" else playlistName
        getRepository(this).currentPlaylist = playlistId
        setStreamListUrl(currentPlaylist)
        if (streamListUrl.isNotEmpty()) {
            val playlistUrl = getPlaylistUrl(currentPlaylist)
            // getPlaylistUrl returns the single stored URL whatever id is passed, so this compares
            // against the last playlist that loaded successfully.
            if (streamListUrl == playlistUrl) {
                try {
                    val uri = Uri.parse(streamListUrl)
                    if (uri.queryParameterNames.contains("username") && uri.queryParameterNames.contains(
                            "password"
                        )
                    ) {
                        val newBaseUrl = uri.scheme + "://" + uri.authority
                        Xtream_API.baseUrl = newBaseUrl
                        userName = uri.getQueryParameter("username")
                        password = uri.getQueryParameter("password")
                        session.isXtreamPlaylist = true
                        xtream_BASE_URL = "$newBaseUrl/"
                        xtream_USERNAME = userName
                        xtream_PASSWORD = password
                    } else {
                        session.isXtreamPlaylist = false
                    }
                    updateStatusText(getString(R.string.loading_playlist) + ": " + currentPlaylistName)
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            getRepository(this@SplashActivityK).loadDataFromRoom(reload = true)
                            val channelCount =
                                getRepository(this@SplashActivityK).loadLiveTVStreams(reload = false)?.size
                                    ?: 0
                            // With cached channels present, the account details are refreshed but
                            // failures are ignored, so the app still opens offline. With no
                            // channels, the playlist is downloaded again.
                            if (channelCount > 0) {
                                try {
                                    xtreamApi.service.getXtreamUserInfo(xtream_USERNAME, xtream_PASSWORD)
                                        ?.let { response ->
                                            session.currentPlaylistUserName = response.user_info.username
                                            session.currentPlaylistExpiryDateRaw =
                                                response.user_info.exp_date?.let {
                                                    Calendar.getInstance(Locale.ENGLISH).apply {
                                                        timeInMillis = it.toLong() * 1000
                                                    }.let {
                                                        DateFormat.format("yyyy-MM-dd", it).toString()
                                                    }
                                                } ?: run {
                                                    "Unlimited!"
                                                }
                                            session.currentPlaylistExpiryDate =
                                                response.user_info.exp_date?.let {
                                                    Calendar.getInstance(Locale.ENGLISH).apply {
                                                        timeInMillis = it.toLong() * 1000
                                                    }.let {
                                                        DateFormat.format("EEEE dd, MMM yyyy", it).toString()
                                                    }
                                                } ?: run {
                                                    "Unlimited!"
                                                }
                                        }
                                } catch (ex: Exception) {
                                }
                                startMainActivityOffline()
                            } else {
                                loadOnlinePlaylist(streamListUrl)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            loadOnlinePlaylist(streamListUrl)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    loadOnlinePlaylist(streamListUrl)
                }

            } else {
                if (!playlistUrl.isNullOrBlank()) {
                    // When previousPlaylist holds "11", the current playlist's data is cleared;
                    // otherwise the recorded previous playlist's data is cleared. In both cases
                    // previousPlaylist is then set back to "11".
                    val playlist =
                        if (getRepository(this).previousPlaylist == "11") currentPlaylist else getRepository(
                            this
                        ).previousPlaylist
                    getRepository(this).previousPlaylist = "11"
                    CoroutineScope(Dispatchers.IO).launch {
                        getRepository(this@SplashActivityK).clearPlaylistData(playlist)
                        loadOnlinePlaylist(streamListUrl)
                    }
                } else {
                    loadOnlinePlaylist(streamListUrl)
                }
            }
        } else {
            showDownloadErrorFragment()
        }
    }

    /**
     * Loops over every entry, so the last one with a matching _id wins. If none matches,
     * streamListUrl keeps its earlier value.
     */
    private fun setStreamListUrl(playlistId: String) {
        for (i in IBOApplication.getIboOldUserInfoModel().data!!.urls.indices) {
            if (IBOApplication.getIboOldUserInfoModel().data!!.urls[i]._id == playlistId) {
                streamListUrl = IBOApplication.getIboOldUserInfoModel().data!!.urls[i].url
            }
        }
    }

    /**
     * Returns the first matching entry's name, or an empty string when no entry matches.
     */
    private fun getPlaylistTitle(playlistId: String): String? {
        for (i in IBOApplication.getIboOldUserInfoModel().data!!.urls.indices) {
            if (playlistId == IBOApplication.getIboOldUserInfoModel().data!!.urls[i]._id) {
                return IBOApplication.getIboOldUserInfoModel().data!!.urls[i].playlist_name
            }
        }
        return ""
    }

    /**
     * A missing saved id or the demo id "1a" maps to index 0. Any other id is looked up by
     * getPlaylistPosition, which also returns 0 when the id is not found.
     */
    private fun getCurrentPlaylistPosition(): Int {
        val playlistId =
            getSharedPreferences("preibo", MODE_PRIVATE).getString(pPosition, "1a")
        if (playlistId == null || playlistId == "1a") {
            return 0
        }
        return getPlaylistPosition(playlistId)
    }

    /**
     * Reads the one URL stored under pUrl, or "none" if nothing is stored; the same value comes
     * back for every playlistId.
     */
    private fun getPlaylistUrl(playlistId: String): String? {
        val sharedPref: SharedPreferences = getSharedPreferences("preibo", MODE_PRIVATE)
        return sharedPref.getString(pUrl, "none")
    }

    private fun getDeviceKey(): String? {
        val sharedPref: SharedPreferences =
            applicationContext.getSharedPreferences("preibo", MODE_PRIVATE)
        return sharedPref.getString("DEVICE_KEY", "N/A")
    }

    /**
     * Prefers the eth0 address, then wlan0, then the device id. For example, an empty eth0 and a
     * non-empty wlan0 result in the wlan0 address being used.
     */
    private fun setMacAddress() {
        val eth0Mac: String = Utils.getMACAddress("eth0")
        val wlan0Mac = Utils.getMACAddress("wlan0")
        val deviceId = Utils.getDeviceId(this)
        session.mac = if (eth0Mac.isNotEmpty()) eth0Mac else if (wlan0Mac.isNotEmpty()) wlan0Mac else deviceId
        findViewById<TextView>(R.id.mac_address_text).text = "MAC - ${session.mac}\nDevice Key - ${getDeviceKey() ?: ""}"
    }

    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestStoragePermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            PERMISSION_REQUEST_CODE
        )
    }

    /**
     * device_key.toString() gives the text "null" when data or device_key is null, and that text
     * is what gets saved. finish() removes the splash screen from the back stack.
     */
    private fun startMainActivity() {

        saveDeviceKey(IBOApplication.getIboOldUserInfoModel().data?.device_key.toString())

        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun startMainActivityOffline() {
        saveDeviceKey(IBOApplication.getIboOldUserInfoModel().data?.device_key.toString())
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * Skips null and the demo marker "Demo Url". The URL goes into the single pUrl slot, so
     * playlistId is not recorded.
     */
    private fun savePlaylistUrl(url: String?, playlistId: String) {
        if (url != null && url != "Demo Url") {
            val sharedPref: SharedPreferences = getSharedPreferences("preibo", MODE_PRIVATE)
            with(sharedPref.edit()) {
                putString(pUrl, url)
                apply()
            }
        }
    }

    /**
     * apply() writes asynchronously, so a read right after this call may still see the old value
     * in storage.
     */
    private fun saveDeviceKey(key: String) {
        val sharedPref: SharedPreferences = getSharedPreferences("preibo", MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString("DEVICE_KEY", key)
            apply()
        }
    }

    /**
     * Returns the first index whose _id matches, or 0 when none matches.
     */
    private fun getPlaylistPosition(playlistId: String): Int {
        for (i in IBOApplication.getIboOldUserInfoModel().data!!.urls.indices) {
            if (IBOApplication.getIboOldUserInfoModel().data!!.urls[i]._id == playlistId) {
                return i
            }
        }
        return 0
    }

    private fun showTrialDialog(iboOldUserInfoModel: IboOldUserInfoModel) {
        Log.i("trailtest", "showTrialDialog: ")
        updateStatusText("")
        // FragmentManager keeps one listener per request key, so this registration replaces the
        // one set by showTryAgainDialog for "UserRequest". Result 12 exits, 13 shows the login
        // form and 14 continues with the status check as a non-activation run.
        supportFragmentManager.setFragmentResultListener(
            "UserRequest",
            this
        ) { requestKey, bundle ->
            if (requestKey == "UserRequest") {
                when (bundle.getInt("UserRequest")) {
                    12 -> finishAffinity()

                    13 -> showLogin()

                    14 -> checkOldUserStatus(iboOldUserInfoModel, false)
                }
            }
        }
        // device_key must be numeric text or toInt() throws. The last argument is true only when
        // statusCode equals "00000".
        TrailDialogFragment.newInstance(
            iboOldUserInfoModel.data!!.device_key.toInt(),
            7,
            iboOldUserInfoModel.statusCode == "00000"
        ).show(supportFragmentManager, "TRAIL_INFO")
    }

    private fun showExpiredDialog() {
        // The dialog cannot be cancelled, so the only way out is the OK button, which finishes
        // this activity.
        val dialog = AlertDialog.Builder(this).setCancelable(false)
        dialog.setTitle(
            """
            ${getString(R.string.account_expired)}
            MAC:${session.mac}
            """.trimIndent()
        )
        dialog.setMessage(getString(R.string.account_expired_msg)).also {
            dialog.setNegativeButton(this.resources.getString(R.string.ok)) { di, _ ->
                di.dismiss()
                finish()
            }
        }
        dialog.show()
    }

    private fun showActivationDialog() {
        updateStatusText("")
        // Result 13 returns to the login form; any other value closes the task.
        supportFragmentManager.setFragmentResultListener(
            "ActivateRequest",
            this
        ) { requestKey, bundle ->
            if (requestKey == "ActivateRequest") {
                val result = bundle.getInt("ActivateRequest")
                if (result == 13) {
                    showLogin()
                } else {
                    finishAffinity()
                }
            }
        }
        ActivateDialogFragment.newInstance("", "").show(supportFragmentManager, "Activate")
    }

    /**
     * Safe to call from background coroutines: the toast and the dialog are both posted to the
     * main thread.
     */
    internal fun showDownloadErrorFragment() {
        showToast(getString(R.string.playlist_dowload_failed))
        ContextCompat.getMainExecutor(this).execute {
            showTryAgainDialog(currentPlaylistName)
        }
    }

    /**
     * Clears the session's account fields before another playlist is chosen. A result of -1 exits;
     * any other value is used as the index into the playlist entries.
     */
    private fun openChangeServerDialog() {
        session.currentPlaylistUserName = ""
        session.currentPlaylistExpiryDateRaw = ""
        session.currentPlaylistExpiryDate = ""
        supportFragmentManager.setFragmentResultListener(
            "PlaylistRequest",
            this
        ) { requestKey, bundle ->
            if (requestKey == "PlaylistRequest") {
                Log.i(TAG, "openChangeServerDialog: response ${bundle.getInt("PlaylistRequest")}")
                if (bundle.getInt("PlaylistRequest") == -1) {
                    finishAffinity()
                } else {
                    loadPlaylist(bundle.getInt("PlaylistRequest"))
                }
            }
        }
        ChangeServerDialogFragment.newInstance().show(supportFragmentManager, "ChangeServer")
    }

    private fun showTryAgainDialog(pName: String?) {
        val name = if (pName.isNullOrBlank()) "" else pName
        updateStatusText("")
        // Shares the "UserRequest" key with showTrialDialog, replacing that listener. 11 retries
        // the current playlist, 4 opens server selection, 12 exits and any other value is ignored.
        supportFragmentManager.setFragmentResultListener(
            "UserRequest",
            this
        ) { requestKey, bundle ->
            if (requestKey == "UserRequest") {
                when (bundle.getInt("UserRequest")) {
                    11 -> loadPlaylist(getPlaylistPosition(currentPlaylist))

                    4 -> openChangeServerDialog()

                    12 -> finishAffinity()

                }
            }
        }
        PlaylistDownloadErrorFragment.newInstance(name, true)
            .show(supportFragmentManager, "DownloadError")
    }

    private fun showToast(message: String?) {
        ContextCompat.getMainExecutor(this).execute {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs only for uncaught exceptions in coroutines launched with this handler, which is the
     * Xtream loading coroutine.
     */
    private val downloadErrorHandler = CoroutineExceptionHandler { _, _ ->
        showDownloadErrorFragment()
    }
}
