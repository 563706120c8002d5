/*
 * Runnable that acts only when the RecyclerView's E flag is set and no layout is already
 * requested: it requests a layout when B is false, otherwise sets G if H is set, else calls c.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewLayoutRunnable implements Runnable {
   public final RecyclerView view;

   public RecyclerViewLayoutRunnable(RecyclerView view) {
      this.view = view;
   }

   @Override
   public void run() {
      if (this.view.E && !this.view.isLayoutRequested()) {
         if (!this.view.B) {
            this.view.requestLayout();
         } else {
            if (this.view.H) {
               this.view.G = true;
               return;
            }

            this.view.c();
         }
      }

   }
}
