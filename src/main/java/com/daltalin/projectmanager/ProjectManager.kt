package com.daltalin.projectmanager

import com.daltalin.app.core.AppContext
import unnamed.ActionProvider

/**
 * A service ServiceManager registers; it offers no actions or settings of its own.
 */
class ProjectManager(context: AppContext) : ActionProvider(context)
