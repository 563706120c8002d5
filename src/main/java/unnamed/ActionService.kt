package unnamed

import com.daltalin.app.core.AppContext

/**
 * A service ServiceManager registers; it offers no actions or settings of its own.
 */
class ActionService(context: AppContext) : ActionProvider(context)
