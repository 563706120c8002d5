package com.daltalin.editor.kotlin;

import android.net.Uri;

import com.daltalin.editor.EditorView;
import com.daltalin.editor.util.CFamilyEditorWindow;

import java.util.List;

import unnamed.ActionTarget;
import unnamed.Checks;
import unnamed.CommonPatterns;
import unnamed.DefaultConstructorMarker;
import unnamed.EmptyLists;
import unnamed.IndentPatterns;
import unnamed.IterableUtils;
import unnamed.KotlinSyntax;
import unnamed.PossibleIntegers;
import unnamed.PreferenceOption;
import unnamed.SyntaxPattern;

/**
 * The window is offered in each application listed below; the list differs from the JavaScript
 * window by including the Java IDE.
 */
@ActionTarget(
        id = {
                "com.qamar.ide",
                "com.daltalin.ide",
                "com.qamar.ide.java",
                "com.qamar.editor"
        }
)
public final class KotlinEditorWindow extends CFamilyEditorWindow {

    // Stored under "Editor.Kotlin" with a default of 4.
    @PreferenceOption(defaultInteger = 4, path = "Editor.Kotlin")
    public final void Indentation(int indentation) {
        setIndentation(indentation);
    }
    // Only "Tabs" and "Spaces" are offered and the chosen string is passed on as given.
    @PossibleIntegers(possibleStrings = {"Tabs", "Spaces"})
    @PreferenceOption(defaultString = "Spaces", path = "Editor.Kotlin")
    public final void IndentationType(String type) {
        Checks.checkParameterIsNotNull(type, "type");
        setIndentationType(type);
    }

    @Override
    public List<SyntaxPattern> getComments() {
        // Line and doc comments make up the comment set; a form not listed here is not treated as
        // a comment.
        return EmptyLists.asList(new SyntaxPattern[]{CommonPatterns.getLineComment(), CommonPatterns.getDocComment()});
    }

    @Override
    public List<SyntaxPattern> getDeoffsetters_2() {
        return IndentPatterns.getDeoffsetters();
    }

    // The common offsetters plus Kotlin's own block start and end patterns.
    @Override
    public List<SyntaxPattern> getOffsetters_2() {
        // Two single patterns are appended to the shared list, which ends up two entries longer
        // than the common offsetters.
        return IterableUtils.plus(IterableUtils.plus(IndentPatterns.getOffsetters(), KotlinSyntax.keywords.getStartPattern()),
                KotlinSyntax.keywords.getEndPattern());
    }

    @Override
    public List<SyntaxPattern> getQuotes() {
        // Double and backtick quotes are the string delimiters for this language.
        return EmptyLists.asList(new SyntaxPattern[]{
                CommonPatterns.getDoubleQuote(),
                CommonPatterns.getBacktickQuote()
        });
    }

    @Override
    public void initSyntaxHighlighting() {
        EditorView.addSyntaxHighlight$default(this.getEditorView(), KotlinSyntax.keywords.getPattern(),  getColor(com.qamar.editor.cpp.R.attr.keywordColor), true, false, false, 0, 56, null);
        EditorView.addSyntaxHighlight$default(this.getEditorView(),  CommonPatterns.getDoubleQuote(),  getColor(com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0, 56, null);
        EditorView.addSyntaxHighlight$default(this.getEditorView(),  CommonPatterns.getBacktickQuote(),  getColor(com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0, 56, null);
        EditorView.addSyntaxHighlight$default(this.getEditorView(),  CommonPatterns.getLineComment(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, false, 0, 60, null);
        // As with the block comment in the JavaScript editor, the doc comment is the one entry
        // with the third flag set and mask 44.
        EditorView.addSyntaxHighlight$default(this.getEditorView(),  CommonPatterns.getDocComment(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0, 44, null);
    }
    public static final long serialVersionUID = 0L;

    public static final KotlinEditorWindow.KotlinEditorWindowCompanion Companion =
            new KotlinEditorWindow.KotlinEditorWindowCompanion((DefaultConstructorMarker)null);

    public static final class KotlinEditorWindowCompanion {
        public KotlinEditorWindowCompanion() {
        }

        public KotlinEditorWindowCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public KotlinEditorWindow(Uri uri) {
        Checks.checkParameterIsNotNull(uri, "uri");
        super(uri);
    }
}
