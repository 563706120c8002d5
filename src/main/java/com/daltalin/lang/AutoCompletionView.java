/*
 * One row of the completion menu: the completion's own view sits in an inflated container next to
 * an info button. setCompletion replaces the container content and shows the info button only when
 * the engine reports the completion as insertable. The row keeps a single click listener in its
 * own field, and performClick calls that listener directly. The container and the button each get
 * their own listener, built with this view.
 */
package com.daltalin.lang;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.daltalin.app.core.AppContext;
import com.qamar.editor.cpp.R;

import unnamed.Checks;
import unnamed.AutoCompletionClickListener;
import unnamed.InfoClickListener;

public final class AutoCompletionView extends FrameLayout {
    public final AppContext context;
    public final AutoCompletionMenu menu;
    public final AutoCompletionEngine getEngine() {
        return this.menu.getEngine();
    }

    public final AutoCompletionMenu getMenu() {
        return this.menu;
    }

    public final FrameLayout completionContainer;
    public final ImageButton infoButton;
    public Completion completion;

    public final Completion getCompletion() {
        Completion completion = this.completion;
        // Throws through Checks.throwNpe if no completion is set yet, which can happen only after
        // the two-argument constructor and before setCompletion.
        if(completion == null) {
            Checks.throwNpe();
        }

        return completion;
    }

    public final void setCompletion(Completion value) {
        this.completion = value;
        // Mask 2 makes CompletionDefaults pass a null view, so a fresh content view is built on
        // every call rather than an old one being reused.
        View contentView = Completion.CompletionDefaults.asView(value, this.context, null, 2, null);
        // The content is made non-clickable so it does not take clicks meant for the container's
        // own listener.
        contentView.setClickable(false);
        this.completionContainer.removeAllViews();
        this.completionContainer.addView(contentView);
        // 0 is View.VISIBLE and 8 is View.GONE, so a hidden button takes no space.
        this.infoButton.setVisibility(this.getEngine().isInsertable(value)?0:8);
    }

    @Override
    public boolean performClick() {
        OnClickListener listener = this.clickListener;
        if(listener != null) {
            listener.onClick((View)this);
        }

        // Returns true only when a listener was there to run.
        return this.clickListener != null;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is stored here and not passed to the superclass, so performClick above is
        // the only place it runs.
        this.clickListener = listener;
    }

    public android.view.View.OnClickListener clickListener;

    public AutoCompletionView(AppContext context, AutoCompletionMenu menu) {
        super(context);
        this.context = context;
        this.menu = menu;
        FrameLayout.inflate(this.context, R.layout.autocompletionview, this);
        this.completionContainer = (FrameLayout)this.findViewById(R.id.completion_container);
        this.completionContainer.setOnClickListener(new AutoCompletionClickListener(this));
        this.infoButton = (ImageButton)this.findViewById(R.id.info_button);
        this.infoButton.setOnClickListener(new InfoClickListener(this));
    }

    public static final View.OnClickListener getClickListener(AutoCompletionView view) {
        return view.clickListener;
    }

    public AutoCompletionView(AppContext context, AutoCompletionMenu menu, Completion completion) {
        this(context,menu);
        this.setCompletion(completion);
    }
}
