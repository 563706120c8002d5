/*
 * Shows the completion list for an AutoCompletionMenu. setCompletions wraps each new list in a
 * CompletionAdapter, which sorts it with CompletionComparator and builds or reuses
 * AutoCompletionView rows whose clicks come back to this list's onClick. onClick hands the clicked
 * row's completion to the selection listener, if one is set, and then cancels completion in the
 * menu's engine. The menu and context are fixed at construction, and the list starts empty.
 */
package com.daltalin.lang;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daltalin.app.core.AppContext;

import java.util.Comparator;
import java.util.List;

import unnamed.Checks;
import unnamed.CompletionComparator;
import unnamed.ThreadUtils;

public final class AutoCompletionListView extends ListView implements View.OnClickListener {
    public final AppContext context;
    public final AutoCompletionMenu menu;
    private List<? extends Completion> completions;

    public static final AppContext getAppContext(AutoCompletionListView view) {
        return view.context;
    }

    public static final AutoCompletionMenu getMenu(AutoCompletionListView view) {
        return view.menu;
    }

    public final AutoCompletionEngine getEngine() {
        return this.menu.getEngine();
    }

    public final List<Completion> getCompletions() {
        return (List<Completion>) this.completions;
    }

    public final void setCompletions(List<? extends Completion> value) {
        // The adapter is rebuilt only when Checks.areEqual reports a different list, so passing an
        // equal list leaves the current adapter in place.
        if(!Checks.areEqual(this.completions, value)) {
            this.completions = value;
            ListAdapter adapter = new CompletionAdapter(value);
            this.setAdapter(adapter);
        }

    }

    @Override
    public void onClick(View view) {
        AutoCompletionView completionView = (AutoCompletionView)view;
        // The trigger position is read before the listener runs, so cancelCompletion receives the
        // value from before selection even if the listener changes it.
        int start = this.getEngine().getTriggerPos();
        AutoCompletionMenu.OnAutoCompletionSelectedListener listener = this.onCompletionSelectedListener;
        if(listener != null) {
            Completion completion = completionView.getCompletion();
            listener.onAutoCompletionSelected(completion);
        }

        this.getEngine().cancelCompletion(start);
    }

    public final AutoCompletionMenu.OnAutoCompletionSelectedListener getOnAutoCompletionSelectedListener() {
        return this.onCompletionSelectedListener;
    }

    public final void setOnAutoCompletionSelectedListener(AutoCompletionMenu.OnAutoCompletionSelectedListener value) {
        this.onCompletionSelectedListener = value;
    }

    @Override
    public boolean isInTouchMode() {
        boolean inTouchMode;
        // Falls back to touch mode when the menu cannot be queried
        try {
            // Touch mode reports whatever menu.isEnabled() returns.
            inTouchMode = this.menu.isEnabled();
        } catch (Exception e) {
            inTouchMode = true;
        }

        return inTouchMode;
    }

    public AutoCompletionMenu.OnAutoCompletionSelectedListener onCompletionSelectedListener;

    public AutoCompletionListView(AppContext context, AutoCompletionMenu menu) {
        super(context);
        this.context = context;
        this.menu = menu;
        this.completions = kotlin.collections.CollectionsKt.emptyList();
        this.setBackgroundColor(ThreadUtils.resolveThemeColor(this.context, 16842801));
        // Removing the divider and setting its height to 0 leaves no gap between rows.
        this.setDivider(null);
        this.setDividerHeight(0);
    }

    public final class CompletionAdapter extends BaseAdapter {
        public final List<Completion> completions;

        @Override
        public int getCount() {
            return this.completions.size();
        }

        @Override
        public Object getItem(int i) {
            return this.completions.get(i);
        }

        @Override
        public long getItemId(int i) {
            return (long)i;
        }

        @Override
        public boolean isEmpty() {
            return this.completions.isEmpty();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            Completion completion = this.completions.get(i);
            // New rows get this list as their click listener. Recycled rows keep the listener set
            // when they were created and only swap in the new completion.
            if(convertView == null) {
                AutoCompletionView view = new AutoCompletionView(AutoCompletionListView.getAppContext(AutoCompletionListView.this), AutoCompletionListView.getMenu(AutoCompletionListView.this), completion);
                convertView = view;
                view.setOnClickListener(AutoCompletionListView.this);
            } else {
                ((AutoCompletionView)convertView).setCompletion(completion);
            }

            return convertView;
        }

        public CompletionAdapter(List<? extends Completion> completions) {
            super();
            // The adapter keeps its own sorted list, so positions follow CompletionComparator
            // order. getCompletions still returns the list as it was passed to setCompletions.
            this.completions = (List)kotlin.collections.CollectionsKt.sortedWith((Iterable)completions, (Comparator)(new CompletionComparator()));
        }
    }
}
