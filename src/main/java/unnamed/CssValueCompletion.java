/*
 * Represents one CSS value offered as a completion and tied to the property completion it belongs
 * to. It renders itself as a completion row labelled with its name and a fixed value icon.
 * Equality, hashing and the string form all use the same three fields.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.daltalin.app.core.AppContext;
import com.daltalin.lang.Completion;
import com.daltalin.lang.css.CSSCompletionView;
import com.qamar.editor.cpp.R;

public final class CssValueCompletion implements Completion {
    public final CharSequence description;
    public final CssPropertyCompletion property;
    public final String name;

    @Override
    public boolean isInfoAvailable() {
        // Delegates to the interface's shared default and passes this instance.
        return Completion.CompletionDefaults.isInfoAvailable(this);
    }

    @Override
    public CharSequence getDescription() {
        return description;
    }

    public final CssPropertyCompletion getProperty() {
        return property;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Reuses the given view if it already is a CSSCompletionView, otherwise creates one,
     * and shows the value icon and the name on it.
     *
     * @param context the context of the view
     * @param view    the view to reuse, if possible
     */
    @Override
    public View asView(AppContext context, View view) {
        Checks.checkNotNullParameter(context, "context");
        // The label holds only the name, so the description is not shown on the view.
        SpannableStringBuilder s = new SpannableStringBuilder(getName())
               ;

        // A view that is already a CSSCompletionView is updated in place and returned, so no new
        // view is allocated for it.
        if (view instanceof CSSCompletionView) {
            CSSCompletionView css = CSSCompletionView.class.cast(view);
            css.setIcon(UriAccess.getDrawable(context, R.drawable.ic_value_48dp));
            css.setLabel(s);

        } else {
            CSSCompletionView cv  = new CSSCompletionView(context);

            // Reassigned so that the newly created view is the one returned.
            view = cv;
            cv.setIcon(UriAccess.getDrawable(context, R.drawable.ic_value_48dp));
            cv.setLabel(s);
        }

        return view;
    }
    @Override
    public boolean equals(Object obj) {
        // The same reference is equal at once; any other object must be this class and match in
        // name, description and property.
        if (this != obj) {
            if (obj instanceof CssValueCompletion) {
                CssValueCompletion nm = (CssValueCompletion) obj;
                if (!Checks.areEqual((Object) getName(), (Object) nm.getName()) || !Checks.areEqual(getDescription(), nm.getDescription()) || !Checks.areEqual((Object) this.property, (Object) nm.property)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        String name2 = getName();
        int i = 0;
        CharSequence description2 = getDescription();
        // For name hash a, description hash b and property hash c this gives (31*a + b)*31 + c,
        // and a null field counts as 0.
        int result = ((31 * (name2 != null ? name2.hashCode() : 0) ) + (description2 != null ? description2.hashCode() : 0)) * 31;
        CssPropertyCompletion cssPropertyCompletion = this.property;
        if (cssPropertyCompletion != null) {
            i = cssPropertyCompletion.hashCode();
        }
        return result + i;
    }

    @Override
    public String toString() {
        return "CSSValue(name=" + getName() + ", description=" + getDescription() + ", property=" + this.property + ")";
    }

    public CssValueCompletion(String name, CharSequence description, CssPropertyCompletion property) {
        // A null in any of the three arguments is rejected before the fields are set.
        Checks.checkNotNullParameter(name, "name");
        Checks.checkNotNullParameter(description, "description");
        Checks.checkNotNullParameter(property, "property");
        this.name = name;
        this.description = description;
        this.property = property;
    }

}
