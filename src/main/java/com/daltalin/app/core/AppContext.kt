/*
 * Wraps the activity as the app-wide context: its constructor starts a command server, fills the
 * companion's shared path, platform and port values, then builds the intent, window and service
 * managers. The companion values start from process environment variables and are overwritten
 * here. Child processes started through startProcess then receive them via environment. The
 * manager fields are lateinit, so the window, service and receiver lookups work only once those
 * managers have been built. The command server is stopped when the activity reports its
 * destruction.
 */
package com.daltalin.app.core

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.daltalin.app.ui.Window
import com.daltalin.app.ui.WindowManager
import com.daltalin.app.util.CommandServer
import androidx.core.content.ContextCompat
import unnamed.ActionProvider
import unnamed.MenuContributor
import java.io.File
import java.io.IOException

class AppContext(val activity: AppActivity) :
	ContextWrapper(activity),
	AppActivity.OnDestroyListener
{
	val commandServer: CommandServer 
	lateinit var serviceManager: ServiceManager
	lateinit var intentManager: IntentManager
	val resolver: IntentManager
		get() = intentManager
	lateinit var windowManager: WindowManager

	// Counts outstanding retainService calls; the background service runs while this is positive.
	var serviceRefCount = 0
	
	init
	{
		// Registers itself with the activity so onDestroy below stops the command server.
		addOnDestroyListener(this)

		//starting the server
		commandServer = CommandServer(this).apply {
			start()
		}
		
		//configuring paths
		rootDir = activity.filesDir.canonicalFile.absolutePath
		home = "$rootDir/alif"
		userHome = "$home/home"

		binDir = "$home/bin"
		libDir = "$home/lib"
		etcDir = "$home/etc"

		alifCacheDir = activity.cacheDir.absolutePath
		tmpDir = "$home/tmp"
		
		//configuring system related stuff
		apiLevel = Build.VERSION.SDK_INT
		cpuAbi = Build.CPU_ABI
		cpuAbi2 = Build.CPU_ABI2

		// Read after start() so it holds the port the running server actually uses.
		port = commandServer.port.toString()
		
		//getting apk path
		apkPath = packageManager.getApplicationInfo(AppContext.packageName, 0).let {
			// Joins the base APK with any split APKs using ':', e.g. "base.apk:split_a.apk", a
			// path-list form a child process can split.
			var apkPath = it.sourceDir
			if (Build.VERSION.SDK_INT >= 21) {
				it.splitSourceDirs?.forEach {
					apkPath = "$apkPath:$it" 
				}
			} 
			apkPath
		}

		//registering managers
		IntentManager(this)
		WindowManager(this)
		ServiceManager(this)
	}

	override fun onDestroy()
	{
		commandServer.stop()
	}
	
	companion object 
	{
		var packageName = "com.qamar.editor.cpp"
			
		// Defaults come from the environment, so a child process launched with environment sees
		// the same values; the AppContext constructor replaces them in the app process.
		var rootDir = System.getenv("ALIF_ROOT")
		var home = System.getenv("ALIF_HOME")
		var userHome = System.getenv("HOME")
		var binDir = System.getenv("ALIF_BIN")
		var libDir = System.getenv("ALIF_LIB")
		var etcDir = "$home/etc"
		var alifCacheDir = System.getenv("ALIF_CACHE")
		var apkPath = System.getenv("ALIF_APK")
		var tmpDir = "$home/tmp"
		var cpuAbi = System.getenv("CPU_ABI")
		var cpuAbi2 = System.getenv("CPU_ABI2")
		// Stays 0 unless API_LEVEL is set; a non-numeric value makes parseInt throw during
		// companion initialization.
		var apiLevel = 0; init {
			if (System.getenv("API_LEVEL") != null) {
				apiLevel = Integer.parseInt(System.getenv("API_LEVEL"))
			}
		}
		var port = System.getenv("ALIF_PORT")

		// Builds a new map on each access, starting from this process's environment and overriding
		// it with the current companion values.
		val environment: MutableMap<String, String>
			get() = HashMap<String, String>().apply { 
				putAll(System.getenv())
				this["HOME"] = userHome
				this["ALIF_ROOT"] = rootDir
				this["ALIF_HOME"] = home
				this["ALIF_BIN"] = binDir
				this["ALIF_LIB"] = libDir
				this["TEMP"] = tmpDir
				this["ALIF_CACHE"] = alifCacheDir
				this["ALIF_APK"] = apkPath
				this["ALIF_PACKAGE"] = packageName
				this["ALIF_PORT"] = port
				// binDir is searched first, then the inherited PATH, then "$home/test" last.
				this["PATH"] = "$binDir:${this["PATH"]}:$home/test"

				// The same values under the QAMAR_ names
				this["QAMAR_ROOT"] = rootDir
				this["QAMAR_HOME"] = home
				this["QAMAR_BIN"] = binDir
				this["QAMAR_LIB"] = libDir
				this["TEMP"] = tmpDir
				this["QAMAR_CACHE"] = alifCacheDir
				this["QAMAR_APK"] = apkPath
				this["QAMAR_PACKAGE"] = packageName
				this["QAMAR_PORT"] = port

				// The app's lib directory is appended after any inherited LD_LIBRARY_PATH, so
				// inherited entries are searched first.
				if (this["LD_LIBRARY_PATH"] == null) this["LD_LIBRARY_PATH"] = "$libDir:/data/data/com.qamar.editor.cpp/lib"
				else this["LD_LIBRARY_PATH"] = "${this["LD_LIBRARY_PATH"]}:$libDir:/data/data/com.qamar.editor.cpp/lib"

				// Heap limit in whole megabytes, e.g. 268435456 bytes gives "256M".
				this["MAX_MEMORY"] = "${Runtime.getRuntime().maxMemory() / 1024 / 1024}M"
				try {
					this["API_LEVEL"] = apiLevel.toString()
					this["CPU_ABI"] = cpuAbi
					this["CPU_ABI2"] = cpuAbi2
				} catch (e: Throwable) { e.printStackTrace() }
			}

		fun startProcess(vararg command: String): Process = startProcess(null, *command)

		// Expects at least one word in command, since the first one is examined. dir may be null,
		// which makes the child use this process's working directory.
		fun startProcess(dir: File?, vararg command: String): Process {
			val cmd = Array(command.size) { command[it] }
			// A first word naming a file in binDir becomes an absolute path, e.g. "ls" becomes
			// "$binDir/ls"; otherwise it is left for PATH lookup.
			if (File(binDir, cmd[0]).exists()) cmd[0] = "$binDir/${cmd[0]}"

			val builder = ProcessBuilder(*cmd)
			builder.environment().putAll(environment)
			builder.directory(dir)
			// Merges stderr into stdout so callers read one stream.
			builder.redirectErrorStream(true)

			try {
				return builder.start()
			} catch (e: IOException) {
				// Rethrown unchecked so callers need no IOException handling.
				throw RuntimeException(e)
			}
		}
	}

	//Managers
	val services: List<ActionProvider>
		get() = serviceManager.services

	// Keeps only the registered providers that also contribute menu entries, in registration
	// order.
	fun getMenuContributors(): List<MenuContributor> = services.filterIsInstance<MenuContributor>()

	// Hooks of the activity's lifecycle, called by AppActivity once its slots exist and when it is
	// destroyed; nothing needs them yet.
	fun onActivityCreated() {}

	fun onActivityDestroyed() {}

	val windows: List<Window>
		get() = windowManager.allWindows

	// The first retain starts AppService; later ones only raise the count, e.g. 0 → start → 1,
	// then 1 → 2.
	fun retainService()
	{
		if (serviceRefCount > 0)
		{
			serviceRefCount++
		}
		else
		{
			startService(Intent(this, AppService::class.java))
			serviceRefCount++
		}
	}

	// Stops AppService when the count is 1 or less before decrementing; higher counts are only
	// decremented.
	fun releaseService()
	{
		if (serviceRefCount > 1)
		{
			serviceRefCount--
		}
		else
		{
			stopService(Intent(this, AppService::class.java))
			serviceRefCount--
		}
	}

	fun <T: Window> findWindow(cl: Class<T>): T? = windowManager.findWindowByType(cl)

	fun <T: Window> findWindows(cl: Class<T>): Collection<T> = windowManager.getWindowsOfType(cl)

	fun addWindow(window: Window) = windowManager.showWindow(window)

	fun hasPermission(permission: String): Boolean = (getPermissionState(permission) == PackageManager.PERMISSION_GRANTED)

	fun <T: ActionProvider> getService(cl: Class<T>): T = serviceManager.getService(cl)

	fun findReceiver(intent: Intent): IntentReceiver? = intentManager.findReceiver(intent)

	fun findReceiver(action: String, data: Uri): IntentReceiver? = intentManager.findReceiver(action, data)

	fun findReceiver(action: String, data: File): IntentReceiver? = intentManager.findReceiver(action, data)

	fun startIntentForResult(intent: Intent, onResultCallback: ((Int, Intent?) -> Unit)): Unit = activity.startActivityWithCallback(intent, onResultCallback)

	fun getPermissionState(permission: String): Int = ContextCompat.checkSelfPermission(this, permission)
	
	fun requestPermission(permission: String, onResultCallback: ((Int) -> Unit))
	{
		// Wraps the single permission in an array and passes the activity's grant result on to the
		// caller's callback.
		activity.requestPermissionsWithCallback(arrayOf(permission)) { permission, grantResults ->
			onResultCallback(grantResults)
		}
	}
	
	//shortcuts
	fun addOnFirstRunListener(listener: AppActivity.OnFirstRunListener) = activity.addOnFirstRunListener(listener)

	fun addOnPauseListener(listener: AppActivity.OnPauseListener) = activity.addOnPauseListener(listener)

	fun addOnResumeListener(listener: AppActivity.OnResumeListener) = activity.addOnResumeListener(listener)

	fun addOnDestroyListener(listener: AppActivity.OnDestroyListener) = activity.addOnDestroyListener(listener)
}
