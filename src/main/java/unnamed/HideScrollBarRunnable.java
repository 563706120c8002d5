/*
 * Runnable that disables the horizontal scroll bar of the TabView it holds each time it runs.
 */
package unnamed;

import com.daltalin.app.ui.TabView;

public final class HideScrollBarRunnable implements Runnable {
   public final TabView view;

   public HideScrollBarRunnable(TabView view) {
      this.view = view;
   }

   @Override
   public final void run() {
      this.view.setHorizontalScrollBarEnabled(false);
   }
}
