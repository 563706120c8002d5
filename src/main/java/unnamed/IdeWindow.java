/*
 * Registers a MenuContributor under the listed ActionTarget ids; it adds nothing beyond its
 * superclass.
 */
package unnamed;

import com.daltalin.app.core.AppContext;

@ActionTarget(id = {"com.example.ide", "com.daltalin.ide", "com.example.ide.java"})
public final class IdeWindow extends MenuContributor {
    public IdeWindow(AppContext context) {
        super(context);
        Checks.checkNotNullParameter(context, "context");
    }
}
