/*
 * CSS completion engine over a fixed list of seven sources, from selectors to element names, each
 * taken from its INSTANCE field. insertCompletion copies any completion whose name contains '<'.
 * Otherwise it inserts through the parent engine, and for a property completion it also types ": "
 * in the editor so the value can follow. The engine always reports itself ready, and isBusy
 * returns the busy field.
 */
package com.daltalin.lang.css;

import com.daltalin.editor.css.CSSEditorWindow;
import com.daltalin.lang.Completion;

import java.util.List;

import unnamed.AtRuleSource;
import unnamed.ColorSource;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.ElementSource;
import unnamed.CssPropertyCompletion;
import unnamed.PropertySource;
import unnamed.PseudoClassSource;
import unnamed.SelectorSource;
import unnamed.SourceCompletionEngine;
import unnamed.UnitSource;
import unnamed.ValueSource;

public final class CSSAutoCompletionEngine extends SourceCompletionEngine {
    public final boolean ready = true;
    public boolean busy;
    public final List<SourceCompletionEngine.Source> sources;
    public static final Companion Companion = new Companion(null);

    @Override
    public boolean isReady() {
        return this.ready;
    }

    @Override
    public boolean isBusy() {
        return this.busy;
    }

    @Override
    public List<SourceCompletionEngine.Source> getSources() {
        return this.sources;
    }

    @Override
    public void insertCompletion(Completion completion) {
        // Completions whose name contains '<' are copied instead of inserted
        if(kotlin.text.StringsKt.contains(completion.getName(), '<', false))
            this.copyCompletion(completion);
        else {
            super.insertCompletion(completion);
            // The ": " goes in after the parent's insertion, so it lands right after the property
            // name, for example "color: ".
            if(completion instanceof CssPropertyCompletion)
                this.getEditorView().insert(": ");
        }

    }


    public CSSAutoCompletionEngine(CSSEditorWindow window) {
        super(window);
        // The sources are kept in the order listed here.
        this.sources = kotlin.collections.CollectionsKt.listOf(new SourceCompletionEngine.Source[]{SelectorSource.INSTANCE, ValueSource.INSTANCE, AtRuleSource.INSTANCE, PseudoClassSource.INSTANCE, ColorSource.INSTANCE, UnitSource.INSTANCE, ElementSource.INSTANCE});
    }

    static {
        // TAG holds the simple class name, "CSSAutoCompletionEngine".
        TAG = CSSAutoCompletionEngine.class.getSimpleName();
    }

    public static final String TAG;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
