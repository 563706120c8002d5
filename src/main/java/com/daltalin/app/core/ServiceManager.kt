/*
 * Keeps the app's list of action providers. The constructor publishes this manager on the
 * AppContext, then registers a fixed set of providers in order. Each provider is checked by
 * ServiceFilter first. Accepted ones join the list and, if they also receive intents, are handed
 * to the context's intent manager. getService returns the first listed provider of the requested
 * type, so registration order decides which one wins when several match.
 */
package com.daltalin.app.core

import com.daltalin.console.Console
import com.daltalin.filemanager.FileManager
import com.daltalin.packagemanager.PackageManager
import com.daltalin.projectmanager.ProjectManager
import com.daltalin.workspace.Workspace
import unnamed.ActionProvider
import unnamed.ActionService
import unnamed.ContextService
import unnamed.CoreService
import unnamed.EditorRegistry
import unnamed.ExtraService
import unnamed.HtmlFileIntentReceiver
import unnamed.IdeWindow
import unnamed.LicenseMenuProvider
import unnamed.LogcatPlugin
import unnamed.MarkdownPreviewReceiver
import unnamed.SettingsService
import unnamed.ServiceFilter
import unnamed.ToolService

class ServiceManager(@JvmField val appContext: AppContext)
{
	val services = ArrayList<ActionProvider>()
	
	init
	{
		// Set before any registration so providers built below can already reach this manager
		// through appContext.
		appContext.serviceManager = this
		
		//Adding services here
		registerService(ProjectManager(appContext))
		registerService(FileManager(appContext))
		registerService(Console(appContext))
		registerService(CoreService(appContext))
		registerService(HtmlFileIntentReceiver(appContext))
		registerService(ContextService(appContext))
		registerService(MarkdownPreviewReceiver(appContext))
		registerService(EditorRegistry(appContext))
		registerService(ActionService(appContext))
		registerService(LogcatPlugin(appContext))
		registerService(Workspace(appContext))
		registerService(IdeWindow(appContext))
		registerService(PackageManager(appContext))
		registerService(ExtraService(appContext))
		registerService(ToolService(appContext))
		registerService(LicenseMenuProvider(appContext))
		registerService(SettingsService(appContext))
	}

	fun registerService(service: ActionProvider)
	{
		// A rejected provider is dropped: it is neither listed nor registered for intents, and
		// getService will not find it.
		if (! ServiceFilter.accepts(appContext, service.javaClass))
		{
			return
		}
		
		services.add(service)
		
		// One object can act both as an action provider and as an intent receiver.
		if (service is IntentReceiver)
		{
			appContext.intentManager.register(service)
		}
	}

	fun <T : ActionProvider> getService(cl: Class<T>): T
	{
		// Matches subclasses too via isInstance; throws IllegalArgumentException naming the class
		// when nothing matches.
		return cl.cast(services.firstOrNull{ cl.isInstance(it) } ?: throw IllegalArgumentException("${cl.simpleName} can't be found"))
	}
	
	companion object
	{
		val TAG = ServiceManager::class.java.simpleName
	}
}
