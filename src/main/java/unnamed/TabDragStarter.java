package unnamed;

import android.content.Context;
import android.view.View;

import com.daltalin.app.ui.Tab;
import com.daltalin.app.ui.TabView;
import com.qamar.editor.cpp.R;

/**
 * Starts dragging a tab of a tab view.
 */
public final class TabDragStarter implements Runnable {
    public TabDragStarter(TabView tabView, Tab tab) {
        this.tabView = tabView;
        this.tab = tab;
    }

    @Override
    public final void run() {
        // Highlight the tab with the primary color before its drag shadow is taken
        Context context = tabView.getContext();
        tab.setBackgroundColor(context.getResources().getColor(R.color.primaryColor));
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(tab);
        // The tab is the drag's local state, so drop targets in this activity can get it from the
        // drag event.
        if (!tabView.startDrag(null, shadowBuilder, tab, 0)) {
            // The drag could not be started; let the tab be visible again
            tab.setVisibility(View.VISIBLE);
        }
    }

    public final TabView tabView;
    public final Tab tab;
}
