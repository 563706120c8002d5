/*
 * Wraps an IBinder as a window identity; equals and hashCode both delegate to the binder, so
 * wrappers of equal binders act as the same map key.
 */
package unnamed;

import android.os.IBinder;

import androidx.transition.WindowIdImpl;

public class BinderWindowId implements WindowIdImpl {
   public final IBinder binder;

   public BinderWindowId(IBinder binder) {
      this.binder = binder;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof BinderWindowId && ((BinderWindowId)other).binder.equals(this.binder);
   }

   @Override
   public int hashCode() {
      return this.binder.hashCode();
   }
}
