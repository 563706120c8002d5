/*
 * Completion entry for a CSS property holding a non-null name and description; it renders itself
 * as a CSSCompletionView showing a property icon and the name, and compares by value on both
 * fields.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.daltalin.app.core.AppContext;
import com.daltalin.lang.Completion;
import com.daltalin.lang.DefaultCompletionView;
import com.daltalin.lang.css.CSSCompletionView;
import com.qamar.editor.cpp.R;

public final class CssPropertyCompletion implements Completion {
   public final CharSequence description;
   public final String name;

   public CssPropertyCompletion(String name, CharSequence description) {
      Checks.checkNotNullParameter(name, "name");
      Checks.checkNotNullParameter(description, "description");
      this.name = name;
      this.description = description;
   }

   @Override
   public boolean isInfoAvailable() {
      return Completion.CompletionDefaults.isInfoAvailable(this);
   }

   @Override
   public CharSequence getDescription() {
      return this.description;
   }

   @Override
   public String getName() {
      return this.name;
   }

   /**
    * Reuses the passed view when it is already a CSSCompletionView and otherwise builds a new one,
    * so a null or foreign view is replaced; either way the view gets the property icon and the
    * name as label, and that configured view is returned.
    */
   @Override
   public View asView(AppContext context, View view) {
      Checks.checkNotNullParameter(context, "context");
      SpannableStringBuilder label = new SpannableStringBuilder(this.getName());
      if (view instanceof CSSCompletionView) {
         DefaultCompletionView completionView = (CSSCompletionView)view;
         completionView.setIcon(UriAccess.getDrawable(context, R.drawable.ic_property_48dp));
         completionView.setLabel(label);
      } else {
         CSSCompletionView completionView = new CSSCompletionView(context);
         view = completionView;
         completionView.setIcon(UriAccess.getDrawable(context, R.drawable.ic_property_48dp));
         completionView.setLabel(label);
      }

      return view;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof CssPropertyCompletion) {
            CssPropertyCompletion completion = (CssPropertyCompletion)other;
            // The same-instance check above short-circuits; otherwise both name and description
            // must match via Checks.areEqual, and any object that is not a CssPropertyCompletion
            // is unequal.
            if (Checks.areEqual((Object)this.getName(), (Object)completion.getName()) && Checks.areEqual(this.getDescription(), completion.getDescription())) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   @Override
   public int hashCode() {
      String name = this.getName();
      int descriptionHash = 0;
      int nameHash;
      if (name != null) {
         nameHash = name.hashCode();
      } else {
         nameHash = 0;
      }

      CharSequence description = this.getDescription();
      if (description != null) {
         descriptionHash = description.hashCode();
      }

      // Combines the two hashes, with a null field counting as 0; for a name hash of 5 and a
      // description hash of 2 the result is 5 * 31 + 2 = 157.
      return nameHash * 31 + descriptionHash;
   }

   @Override
   public String toString() {
      return "CSSProperty(name=" + this.getName() + ", description=" + this.getDescription() + ")";
   }
}
