package unnamed

import com.daltalin.app.core.AppContext

/**
 * A service ServiceManager registers; it offers no actions or settings of its own.
 */
class CoreService(context: AppContext) : ActionProvider(context)
