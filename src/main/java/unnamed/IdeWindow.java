package unnamed;

import com.daltalin.app.core.AppContext;

/**
 * Adds nothing beyond the MenuContributor constructor.
 */
@AppScope(id = {"com.example.ide", "com.daltalin.ide", "com.example.ide.java"})
public final class IdeWindow extends MenuContributor {
    public IdeWindow(AppContext context) {
        super(context);
        DO.b(context, "context");
    }
}
