/*
 * Hosts the app's single window-based UI and its first-time install step. onCreate checks two
 * stored preference values. If both are current, it inflates the slot layout, restores or creates
 * windows and hands the launch intent to the intent manager. If not, it runs install on a worker
 * thread behind a progress dialog, stores the new values and recreates the activity, so onCreate
 * runs again and now takes the UI path. Lifecycle events fan out to registered listener lists.
 * Activity results and permission results are routed back to lambdas registered through the two
 * `WithCallback` methods.
 */
package com.daltalin.app.core

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.daltalin.app.ui.ConfirmationDialog
import com.daltalin.app.ui.WindowManager
import com.daltalin.browser.BrowserDialog
import com.daltalin.filemanager.FileManager
import com.daltalin.packagemanager.PackageManager
import com.daltalin.ui.Action
import com.kobakei.ratethisapp.RateThisApp
import com.qamar.editor.cpp.R
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import unnamed.FileComparator
import unnamed.FileReader
import unnamed.PossibleIntegers
import unnamed.PreferenceOption
import unnamed.PrefsStore
import unnamed.RequestCodes
import unnamed.ThreadUtils
import unnamed.ZipUtils

class AppActivity : Activity() {

    lateinit var appContext: AppContext

    lateinit var preferences: PrefsStore

    lateinit var contentView: ViewGroup

    lateinit var progressDialog: ProgressDialog

    /**
     * Set only at the end of the UI path in onCreate, so it stays false while install runs;
     * onNewIntent uses it to decide whether to defer an intent.
     */
    var created = false

    var resumed = false

    val appWindowManager: WindowManager
        get() = appContext.windowManager

    /**
     * Copy-on-write lists let a listener add or remove listeners while a lifecycle loop is
     * iterating, without a ConcurrentModificationException.
     */
    val firstRunListeners = CopyOnWriteArrayList<OnFirstRunListener>()

    val pauseListeners = CopyOnWriteArrayList<OnPauseListener>()

    val resumeListeners = CopyOnWriteArrayList<OnResumeListener>()

    val destroyListeners = CopyOnWriteArrayList<OnDestroyListener>()

    /**
     * Maps each pending callback to the permissions it still waits for; entries are removed once
     * any of those permissions comes back in a result.
     */
    val permissionCallbacks = HashMap<(permission: String, result: Int) -> Unit, Array<String>>()

    /**
     * Each callback's hashCode doubles as its request code, which is how onActivityResult finds it
     * again.
     */
    val activityResultCallbacks = HashSet<(resultCode: Int, data: Intent?) -> Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        resumed = true

        val theme =
            when (
                PrefsStore(this, "settings")
                    .getString("General.Theme", "Dark")
            ) {
                "Dark" -> R.style.DarkTheme
                "Light" -> R.style.LightTheme
                else -> R.style.DarkTheme
            }
        setTheme(theme)

        appContext = AppContext(this)
        preferences = PrefsStore(this, "application")

        // Both values are written only by install, so a fresh install or older data (version below
        // 75) skips the UI path. For example, a stored API level of 30 on a device now at 33 fails
        // 30 >= 33 and triggers a reinstall.
        if (preferences.getInt(Key.DATA_VERSION, 0) >= 75) {
            if (preferences.getInt(Key.API_LEVEL, 0) >= Build.VERSION.SDK_INT) {

                contentView =
                    (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                        .inflate(R.layout.activity_app, null) as ViewGroup

                appWindowManager.initSlots()
                appContext.onActivityCreated()

                // FIRST_RUN defaults to true, so the first pass after install seeds the workspace
                // and default window; every later launch restores the saved windows instead.
                if (preferences.getBoolean(Key.FIRST_RUN, true)) {
                    extractWorkspace()
                    openWindows()
                    preferences.putBoolean(Key.FIRST_RUN, false)
                    preferences.putLong(Key.FIRST_LAUNCH_TIME, System.currentTimeMillis())
                    preferences.save()
                } else appWindowManager.restoreWindows()

                val intent = getIntent()
                if (intent != null) appContext.intentManager.handle(intent)
                // Clearing the intent keeps a later recreate() from handling the same launch
                // intent a second time.
                setIntent(Intent())

                super.onCreate(savedInstanceState)
                setContentView(contentView)

                RateThisApp.d(this)
                // The dialog style passed here follows the chosen theme: any theme other than
                // DarkTheme gets the light AppCompat dialog style.
                RateThisApp.b(
                    this,
                    if (theme != R.style.DarkTheme) R.style.Theme_AppCompat_Light_Dialog
                    else R.style.Theme_AppCompat_Dialog
                )

                created = true

                return
            }
        }
        // Install path: no content view is set here, so contentView stays uninitialized until the
        // recreate that install triggers.
        super.onCreate(savedInstanceState)
        startInstall()
    }

    override fun onDestroy() {
        super.onDestroy()

        resumed = false

        appContext.onActivityDestroyed()
        destroyListeners.forEach { it.onDestroy() }
        // The temp directory is emptied and then recreated empty, so the next session starts with
        // a clean but existing tmpDir.
        val tempDir = File(AppContext.tmpDir)
        FileManager.deleteRecursively(tempDir)
        tempDir.mkdir()

        created = false
    }

    override fun onPause() {
        super.onPause()

        resumed = false

        pauseListeners.forEach { it.onAppPause() }
    }

    override fun onResume() {
        super.onResume()

        resumed = true

        resumeListeners.forEach { it.onAppResume() }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return when {
            keyCode == KeyEvent.KEYCODE_MENU && !event.isCanceled -> {
                appWindowManager.showSlotMenu()
                true
            }
            else -> super.onKeyUp(keyCode, event)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Without a main slot the slots cannot be reloaded in place, so the whole activity is
        // rebuilt.
        if (!appWindowManager.hasMainSlot()) {
            recreate()
            return
        }
        // The layout is inflated again only to learn which slots the new configuration's resources
        // define; it is compared with the slots the window manager currently holds.
        val contentView =
            (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.activity_app, null) as ViewGroup
        val windowManager = appWindowManager
        // True when the new layout and the window manager agree on whether a left slot exists,
        // either both having it or both lacking it.
        val leftOK =
            contentView.findViewById<View>(R.id.left_slot) != null ==
                windowManager.hasSlot(WindowManager.SlotId.SLOT_LEFT)
        val bottomOK =
            contentView.findViewById<View>(R.id.bottom_slot) != null ==
                windowManager.hasSlot(WindowManager.SlotId.SLOT_BOTTOM)
        // The content view is swapped and the slots reloaded only on a mismatch; otherwise the
        // existing views are kept.
        if (!leftOK || !bottomOK) {
            this.contentView = contentView
            setContentView(this.contentView)
            windowManager.reloadSlots()
        }
    }

    override fun onNewIntent(intent: Intent) {
        // Before onCreate has finished the UI path, the intent is only stored, so the onCreate
        // that runs after install's recreate picks it up.
        if (!created) setIntent(intent)
        else appContext.intentManager.handle(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result whose request code matches no stored callback's hash is dropped silently.
        activityResultCallbacks
            .find { it.hashCode() == requestCode }
            ?.let { callback ->
                activityResultCallbacks.remove(callback)
                return callback(resultCode, data)
            }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // requestCode is not used; callbacks are matched by permission name. Every stored callback
        // waiting on at least one returned permission is removed first and then called once per
        // returned permission, including permissions it never asked for.
        permissionCallbacks.keys
            .mapNotNull { callback ->
                permissionCallbacks[callback]!!
                    .find { permissions.contains(it) }
                    ?.let { callback }
            }
            .takeIf { it.isNotEmpty() }
            ?.also { callbacks ->
                callbacks.forEach { callback -> permissionCallbacks.remove(callback) }
                permissions.forEachIndexed { index, permission ->
                    callbacks.forEach { callback ->
                        callback(permission, grantResults[index])
                    }
                }
            }
    }

    override fun onBackPressed() {
        var message = "Are you sure you want to close this app."
        // The extra line is added whenever the window manager reports isInitialized.
        if (appWindowManager.isInitialized)
            message += "\nYou still have some unsaved windows."
        val dialog = ConfirmationDialog(appContext)
        dialog.setMessage(message)
        dialog.setOnConfirmedListener { finish() }
        dialog.open()
    }

    fun startActivityWithCallback(
        intent: Intent,
        callback: (resultCode: Int, data: Intent?) -> Unit
    ) {
        activityResultCallbacks.add(callback)
        // The callback stays in activityResultCallbacks until its result arrives; a second
        // registration of the same lambda instance shares its hash and set entry.
        startActivityForResult(intent, callback.hashCode())
    }

    fun requestPermissionsWithCallback(
        permissions: Array<String>,
        callback: (permission: String, result: Int) -> Unit
    ) {
        // Only permissions not yet granted (a check result other than 0, PERMISSION_GRANTED) are
        // requested. If all are already granted, nothing is stored and the callback is never
        // called.
        permissions
            .filterNot { ContextCompat.checkSelfPermission(this, it) == 0 }
            .toTypedArray()
            .takeIf { it.isNotEmpty() }
            ?.also { missing ->
                permissionCallbacks.put(callback, missing)
                ActivityCompat.requestPermissions(this, missing, RequestCodes.fromCallback(callback))
            }
    }

    fun addOnFirstRunListener(listener: OnFirstRunListener) {
        firstRunListeners.add(listener)
    }

    fun addOnPauseListener(listener: OnPauseListener) {
        pauseListeners.add(listener)
    }

    fun addOnResumeListener(listener: OnResumeListener) {
        resumeListeners.add(listener)
    }

    fun addOnDestroyListener(listener: OnDestroyListener) {
        destroyListeners.add(listener)
    }

    override fun <T : View?> findViewById(id: Int): T {
        // All view lookups go through contentView, so calling this before onCreate's UI path
        // assigns it throws UninitializedPropertyAccessException.
        return contentView.findViewById<T>(id) as T
    }

    private fun openWindows() {
        // The default window is initialized and opened before the window set is saved, so the
        // saved state already contains it.
        val window = appWindowManager.createDefaultWindow()
        window.init(appContext)
        window.open()
        // Every application id takes the default first-run path
        when ("com.qamar.editor.cpp") {
            else -> {
                appWindowManager.saveWindows()
                firstRunListeners.forEach { it.onFirstRun() }
            }
        }
    }

    /**
     * The Action annotation's order and subMenu values are read elsewhere; New and Show have empty
     * bodies and carry only their annotations.
     */
    @Action(title = R.string.about, order = 100)
    private fun About() {
        BrowserDialog(appContext).apply {
            setTitle("About")
            setFile(AppContext.home + "/text/about.html")
            open()
        }
    }

    @Action(title = R.string.new_, order = 1, id = R.id.action_new, subMenu = true)
    private fun New() {}

    @Action(
        title = R.string.show,
        order = 97,
        id = R.id.action_menu_show,
        subMenu = true
    )
    private fun Show() {}

    @PossibleIntegers(possibleStrings = ["Dark", "Light"])
    @PreferenceOption(defaultString = "Dark", pos = 1, path = "General")
    private fun Theme(@Suppress("UNUSED_PARAMETER") theme: String) {
        ConfirmationDialog(appContext).apply {
            setMessage("You need to restart the app for the new theme to take effect")
            setOnConfirmedListener { recreate() }
            open()
        }
    }

    private fun prepareBinaries() {
        val binDir = File(File(filesDir, "alif"), "bin")
        // Marks every unpacked binary executable for all users (ownerOnly = false). listFiles is
        // not null-checked, so a missing bin directory would throw here.
        binDir.listFiles().forEach { it.setExecutable(true, false) }
        val packagesDir = File(File(filesDir, "alif"), "packages")
        PackageManager.installPackages(packagesDir)
        // The packages directory is deleted right after installing from it, so a later run of this
        // method finds no packages left to install.
        FileManager.deleteRecursively(packagesDir)
    }

    private fun extractData() {
        var inputStream: InputStream? = null
        val start = System.nanoTime()
        try {
            inputStream = assets.open("data.zip")
            ZipUtils.INSTANCE.unzip(inputStream, File(filesDir, "alif"), null)
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                // ignored
            }
        }

        // Take at least three seconds
        val time = System.nanoTime() - start
        // For example, an unzip taking 1.2e9 ns sleeps (3e9 - 1.2e9) / 1e6 = 1800 ms.
        if (time < 3e9)
            try {
                Thread.sleep(((3e9 - time) / 1e6).toLong())
            } catch (e: InterruptedException) {
                // ignored
            }
    }

    private fun extractWorkspace() {

        var inputStream: InputStream? = null
        try {
            inputStream = assets.open("workspace.zip")
            ZipUtils.INSTANCE.unzip(inputStream, File(AppContext.home), null)
        } catch (e: FileNotFoundException) {
            // there is no workspace.zip in assets
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                // ignored
            }
        }
    }

    private fun linkLegacyDirs() {
        val parentFile = AppContext.rootDir
        val alifDir = File(parentFile, "alif")
        val qamarDir = File(parentFile, "qamar")
        // Runs only when the old "qamar" tree exists and "alif" does not; the link then points
        // alif at the existing data before extractData writes into it.
        if (!alifDir.exists() && qamarDir.exists())
            AppContext.startProcess(
                    "ln",
                    "-s",
                    qamarDir.path,
                    alifDir.path
                )
                .apply {
                    // The process output is drained before waitFor so the child cannot block on a
                    // full output pipe.
                    FileReader.copyStream(inputStream, System.out)
                    waitFor()
                }
    }

    private fun linkCryptoLibrary() {
        // Check LD_LIBRARY_PATH
        if (System.getenv("LD_LIBRARY_PATH") != null) return
        val lib = "/system/lib64/libjavacrypto.so"
        val lib2 = "/system/lib/libjavacrypto.so"
        // The 64-bit system path is preferred when present; otherwise the 32-bit path is used
        // without checking that it exists.
        val fromLib: String =
            if (File(lib).exists()) {
                lib
            } else {
                lib2
            }
        AppContext.startProcess("ln", "-s", fromLib, AppContext.libDir + "/libjavacrypto.so")
            .apply {
                // A nonzero exit from ln, for example when the target already exists, falls back
                // to copying the file.
                if (waitFor() != 0)
                    AppContext.startProcess("cp", fromLib, AppContext.libDir + "/libjavacrypto.so").waitFor()
            }
    }

    private fun startInstall() {
        ProgressDialog.show(this, "Installing...", "Just a moment إن شاء الله", true, false)
            .let { progressDialog = it }
        // install does file I/O and sleeps, so it runs off the UI thread; the dialog is neither
        // cancelable nor indeterminate-free, and the user waits.
        ThreadUtils.runOnNewThread {
            try {
                install()
            } catch (e: IOException) {
                // Only an IOException with zero usable space is handled here: the dialog closes, a
                // toast shows and the activity finishes after 1000 ms. Any other IOException is
                // rethrown on the worker thread.
                if (File(AppContext.rootDir).usableSpace == 0L) {
                    ThreadUtils.runOnUiThread {
                        progressDialog.dismiss()
                        ThreadUtils.toast(this@AppActivity, "Device storage is full")
                    }
                    ThreadUtils.runOnUiThreadDelayed(1e3.toLong()) { finish() }
                } else throw e
            }
        }
    }

    private fun install() {
        val installStart = ThreadUtils.currentTimeMillis()
        try {
            // Order matters: the legacy link must exist before extraction, binaries and packages
            // exist only after extraction, and the licenses page reads files that extraction
            // placed under home.
            linkLegacyDirs()
            extractData()
            prepareBinaries()
            linkCryptoLibrary()
            writeThirdPartyLicenses()
            saveAppIcon()

            progressDialog.dismiss()
            // These two writes are what let the next onCreate pass its gate; commit is used here,
            // whereas onCreate's first-run path calls save.
            preferences.putInt(Key.DATA_VERSION, 75)
            preferences.putInt(Key.API_LEVEL, Build.VERSION.SDK_INT)
            preferences.commit()
            ThreadUtils.runOnUiThread { recreate() }
        } finally {
            val time = ThreadUtils.currentTimeMillis() - installStart
            // Runs in finally, so even a failed install pads the total time to about three
            // seconds, on top of extractData's own three-second minimum.
            if (time < 3000L) Thread.sleep(3000L - (ThreadUtils.currentTimeMillis() - installStart))
        }
    }

    private fun writeThirdPartyLicenses() {
        val thirdPartyDir = File(AppContext.home, "text/licenses")

        val builder = StringBuilder()
        thirdPartyDir
            .listFiles()
            .sortedWith(FileComparator())
            .forEach { file ->
                val link = "licenses/" + file.name
                // For example, "apache_license-2.0.txt" becomes "apache license 2.0": underscores
                // and hyphens turn into spaces and only the text after the last dot is dropped.
                val name = file.name
                    .replace('_', ' ')
                    .run {
                        replace('-', ' ')
                    }
                    .run {
                        val index = lastIndexOf('.')
                        if (index != -1) substring(0, index)
                        else this
                    }
                // Links are relative ("licenses/…"), so the page only resolves them when it sits
                // in text/, next to the licenses folder.
                builder.append("<a href=\"$link\"><h4>$name</h4></a>\n")
            }

        val html =
            """
            <!DOCTYPE html>
            <html>
            <head>
            <title>Third Party</title>
            </head>
            <body>
            <h3>This software may or may not contain the following third party software.<h3><br>
            $builder
            </body>
            </html>
        """
                .trimIndent()
        // Written under home as text/third_party.html, replacing the page produced by any earlier
        // install.
        FileReader.writeText(
            html,
            File(AppContext.home, "text/third_party.html")
        )
    }

    private fun saveAppIcon() {
        val icon = resources.getDrawable(R.mipmap.ic_launcher)
        // PNG is lossless, so the quality value 100 has no effect on the output.
        FileReader.drawableToBitmap(icon)
            .compress(
                Bitmap.CompressFormat.PNG,
                100,
                FileOutputStream(File(AppContext.home, "appicon.png"))
            )
    }

    interface OnFirstRunListener {
        fun onFirstRun()
    }

    interface OnPauseListener {
        fun onAppPause()
    }

    interface OnResumeListener {
        fun onAppResume()
    }

    interface OnDestroyListener {
        fun onDestroy()
    }

    /**
     * Keys for the "application" preference store; DATA_VERSION and API_LEVEL gate the install
     * path, and FIRST_RUN and FIRST_LAUNCH_TIME are written on the first UI launch.
     */
    protected object Key {

        const val DATA_VERSION = "com.qamar.app.key.data_version"

        const val API_LEVEL = "com.qamar.app.key.api_level"

        const val FIRST_RUN = "com.qamar.app.key.first_run"

        const val FIRST_LAUNCH_TIME = "com.qamar.app.key.first_launch_time"
    }

    companion object
}
