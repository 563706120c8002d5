package com.daltalin.app.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daltalin.app.core.AppContext;
import com.daltalin.ui.ActionBar;
import com.daltalin.ui.ActionMenu;

import java.io.Serializable;

import unnamed.MenuPopulator;
import unnamed.PreferenceBinder;

/**
 * A window shown as a tab of a {@link WindowSlot}: its title and icon, its content view, the
 * action bar built from its {@link com.daltalin.ui.Action} methods (group 0) and the bottom bar
 * built from the actions of group {@link #getDefaultBottom()}. Windows are serialized to be
 * restored on the next start, so everything tied to views is transient; {@link #restore()}
 * rebuilds it.
 */
public class Window implements Serializable {

    /**
     * Fixed, so windows serialized before keep deserializing after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private transient AppContext context;

    private String title = "";

    private int icon;

    private transient View content;

    /** Content above, bottom bar or bottom view below: the view the slot shows. */
    private transient LinearLayout contentLayout;

    private transient FrameLayout contentHolder;

    private transient FrameLayout bottomHolder;

    private transient ActionBar actionBar;

    private transient ActionBar bottomBar;

    private transient View bottomView;

    private transient Tab tab;

    private WindowManager.SlotId originalSlot;

    private boolean mainWindow;

    private boolean restorable = true;

    private boolean showTabs;

    private int defaultBottom = -2;

    /**
     * Held as marshalled Parcel bytes, because a Bundle is not Serializable.
     */
    private byte[] bundle;

    protected transient boolean initialized;

    private transient boolean restored;

    public AppContext getContext() {
        return context;
    }

    public void setContext(AppContext context) {
        this.context = context;
    }

    public WindowManager getWindowManager() {
        return context.getWindowManager();
    }

    /**
     * Sets up the window: its action bar with the window's actions and back button, then
     * {@link #init()} and the stored settings, then its bottom bar.
     */
    public final void init(AppContext context) {
        this.context = context;
        // The action bar and tab are made before init(), so setTitle and setIcon called there
        // reach both of them.
        actionBar = new ActionBar(context);
        actionBar.setTitle(title);
        actionBar.getBackButton().setVisibility(View.VISIBLE);
        actionBar.getBackButton().setOnClickListener(view -> close());
        MenuPopulator.INSTANCE.populateMenu(context, this, actionBar.getMenu(), 0);
        getTab();
        init();
        PreferenceBinder.bind(context, this);
        bottomBar = new ActionBar(context);
        bottomBar.getBackButton().setVisibility(View.GONE);
        bottomBar.getMenuButton().setVisibility(View.GONE);
        // Built after init(), so it uses the defaultBottom group that init() may have set.
        MenuPopulator.INSTANCE.populateMenu(context, this, bottomBar.getMenu(), defaultBottom);
        initialized = true;
        // Content set during init() had no bottom bar to show yet. This puts the bar in its bottom
        // holder, or hides the holder.
        if (bottomView == null) {
            hideBottom();
        }
    }

    /** Builds the window's views; subclasses set title, icon and content here. */
    public void init() {
    }

    /** Sets up a deserialized window again; {@link #isRestored()} is true from here on. */
    public void restore() {
        // Set before init, so init() can tell a restored window apart with isRestored().
        restored = true;
        // context is transient and so null after deserialization. It must be set first, as
        // restore(AppContext) does.
        init(context);
        onRestore();
    }

    public void restore(AppContext context) {
        this.context = context;
        restore();
    }

    /** Adds the window to the window manager, unless a slot holds it, and shows it. */
    public void open() {
        WindowManager windowManager = getWindowManager();
        // A window already in a slot is only shown again, never added twice.
        if (getSlot() == null) {
            windowManager.addWindow(this);
        }
        windowManager.showWindow(this);
    }

    /** Removes the window from its slot. */
    public void close() {
        getWindowManager().removeWindow(this);
        // onClose runs after removal, when getSlot() already returns null.
        onClose();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (tab != null) {
            tab.setTitle(title);
        }
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
        if (tab != null) {
            tab.setIcon(icon);
        }
    }

    /** The view the slot shows: the content with the bottom bar under it. */
    public View getContent() {
        return contentLayout;
    }

    public void setContent(View content) {
        if (contentLayout == null) {
            // Built on first use, when the context is set. Content gets all the height that is
            // left (height 0, weight 1); the bottom holder wraps its own view.
            contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentHolder = new FrameLayout(context);
            contentLayout.addView(contentHolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            bottomHolder = new FrameLayout(context);
            contentLayout.addView(bottomHolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Before init has finished, the bottom bar doesn't exist yet; init does this step
            // itself.
            if (initialized) {
                if (bottomView == null) hideBottom(); else showBottom(bottomView);
            }
        }
        // A null content leaves the holder empty.
        contentHolder.removeAllViews();
        this.content = content;
        if (content != null) {
            contentHolder.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public ActionMenu getMenu() {
        // actionBar is null until init(AppContext) has run, so this needs init first.
        return actionBar.getMenu();
    }

    /** The window's tab, created with the window's title and icon when first asked for. */
    public Tab getTab() {
        // Without a context no tab is made, and null is returned.
        if (tab == null && context != null) {
            tab = new Tab(context);
            tab.setWindow(this);
        }
        return tab;
    }

    public void setTab(Tab tab) {
        this.tab = tab;
    }

    /** The slot that holds the window, or null. */
    public WindowSlot getSlot() {
        if (context == null) {
            return null;
        }
        // Searches every slot in turn; the first one that contains the window wins.
        for (WindowSlot slot : getWindowManager().getSlots()) {
            if (slot.containsWindow(this)) {
                return slot;
            }
        }
        return null;
    }

    /** The slot the window was last added to; one never added yet (the default window) goes to its preferred slot. */
    public WindowManager.SlotId getOriginalSlot() {
        return originalSlot != null ? originalSlot : getPreferredSlot();
    }

    public void setOriginalSlot(WindowManager.SlotId originalSlot) {
        this.originalSlot = originalSlot;
    }

    /** The slot the window is added to. */
    public WindowManager.SlotId getPreferredSlot() {
        return WindowManager.SlotId.SLOT_MAIN;
    }

    public boolean isMainWindow() {
        return mainWindow;
    }

    public void setMainWindow(boolean mainWindow) {
        this.mainWindow = mainWindow;
    }

    public boolean isRestorable() {
        return restorable;
    }

    public void setRestorable(boolean restorable) {
        this.restorable = restorable;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isRestored() {
        return restored;
    }

    public boolean getShowTabs() {
        return showTabs;
    }

    public void setShowTabs(boolean showTabs) {
        this.showTabs = showTabs;
    }

    public int getDefaultBottom() {
        return defaultBottom;
    }

    public void setDefaultBottom(int defaultBottom) {
        this.defaultBottom = defaultBottom;
    }

    public void enableProgressBar(boolean enabled) {
        // Needs init(AppContext) first, like getMenu().
        actionBar.enableProgressBar(enabled);
    }

    /** Shows a view under the content in place of the bottom bar. */
    public void showBottom(View view) {
        // Stored even before the holder exists, so setContent shows it once the holder is built.
        bottomView = view;
        if (bottomHolder == null) {
            return;
        }
        bottomHolder.removeAllViews();
        bottomHolder.addView(view);
        bottomHolder.setVisibility(View.VISIBLE);
    }

    /** Shows the view under the content, or hides it when it is shown. */
    public void toggleBottom(View view) {
        // Compared by identity: passing the view that is shown hides it.
        if (bottomView == view) {
            hideBottom();
        } else {
            showBottom(view);
        }
    }

    /** Goes back to the bottom bar, hidden when it has no actions. */
    public void hideBottom() {
        bottomView = null;
        if (bottomHolder == null) {
            return;
        }
        bottomHolder.removeAllViews();
        // An empty bar is hidden, so no blank strip shows under the content.
        if (bottomBar != null && bottomBar.getMenu().getActionCount() > 0) {
            bottomHolder.addView(bottomBar);
            bottomHolder.setVisibility(View.VISIBLE);
        } else {
            bottomHolder.setVisibility(View.GONE);
        }
    }

    /** Keeps a bundle with the window, across serialization. */
    public void saveBundle(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        // recycle in finally returns the parcel to the pool even when writing throws.
        try {
            parcel.writeBundle(bundle);
            this.bundle = parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /** The bundle last saved with {@link #saveBundle}, or null. */
    public Bundle restoreBundle() {
        if (bundle == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bundle, 0, bundle.length);
            // unmarshall leaves the position at the end, so it must be rewound before reading.
            parcel.setDataPosition(0);
            // The window's class loader lets Parcelables of the app's own classes be read back.
            return parcel.readBundle(getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    public void onClose() {
    }

    public void onVisible() {
    }

    public void onHide() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSerialize() {
    }

    public void onDeserialize() {
    }

    public void onRestore() {
    }
}
