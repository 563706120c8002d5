/*
 * Configures a Kotlin editing window on the C-family base. It returns comment, quote and
 * indentation rules and registers highlighting for keywords, strings and comments. Its comment
 * rules pair line comments with doc comments, and its quote rules leave out the single quote. Its
 * indent offsetters extend the shared list with two Kotlin rules. Indentation width and type come
 * from the preference setters under "Editor.Kotlin".
 */
package com.daltalin.editor.kotlin;

import android.net.Uri;

import com.daltalin.editor.EditorView;
import com.daltalin.editor.util.CFamilyEditorWindow;

import java.util.List;

import unnamed.ActionTarget;
import unnamed.Checks;
import unnamed.CommonPatterns;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.IndentPatterns;
import unnamed.KotlinRegexRules;
import unnamed.PossibleIntegers;
import unnamed.PreferenceOption;
import unnamed.RegexRule;

@ActionTarget(
        id = {
                "com.qamar.ide",
                "com.daltalin.ide",
                "com.qamar.ide.java",
                "com.qamar.editor"
        }
)
public final class KotlinEditorWindow extends CFamilyEditorWindow {

    // Default width 4; the value is forwarded to the base class without checks.
    @PreferenceOption(defaultInteger = 4, path = "Editor.Kotlin")
    public final void Indentation(int indentation) {
        setIndentation(indentation);
    }
    @PossibleIntegers(possibleStrings = {"Tabs", "Spaces"})
    @PreferenceOption(defaultString = "Spaces", path = "Editor.Kotlin")
    public final void IndentationType(String type) {
        // Null is rejected before the base setter runs; the listed choices are "Tabs" and
        // "Spaces".
        Checks.checkParameterIsNotNull(type, "type");
        setIndentationType(type);
    }

    @Override
    public List<RegexRule> getComments() {
        // Doc comments take the second slot, where the JavaScript window puts block comments.
        return kotlin.collections.CollectionsKt.listOf(new RegexRule[]{CommonPatterns.getLineComment(), CommonPatterns.getDocComment()});
    }

    @Override
    public List<RegexRule> getDeoffsetters_2() {
        return IndentPatterns.getDeoffsetters();
    }

    // The common offsetters plus Kotlin's own block start and end patterns.
    @Override
    public List<RegexRule> getOffsetters_2() {
        // plus builds a new list on each call: the shared offsetters, then the setter rule, then
        // the getter rule. The shared list itself is left unchanged.
        return kotlin.collections.CollectionsKt.plus(kotlin.collections.CollectionsKt.plus(IndentPatterns.getOffsetters(), KotlinRegexRules.INSTANCE.getSetterRule()),
                KotlinRegexRules.INSTANCE.getGetterRule());
    }

    @Override
    public List<RegexRule> getQuotes() {
        // Only double and backtick quotes count as strings here; text between single quotes gets
        // no string rule.
        return kotlin.collections.CollectionsKt.listOf(new RegexRule[]{
                CommonPatterns.getDoubleQuote(),
                CommonPatterns.getBacktickQuote()
        });
    }

    @Override
    public void initSyntaxHighlighting() {
        // Colours come from this window's getColor. The flag pattern matches the JavaScript
        // window: keywords and quotes pass true first, comments pass false, and only the doc
        // comment sets the third flag.
        this.getEditorView().addSyntaxHighlight(KotlinRegexRules.INSTANCE.getPattern(),  getColor(com.qamar.editor.cpp.R.attr.keywordColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight( CommonPatterns.getDoubleQuote(),  getColor(com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight( CommonPatterns.getBacktickQuote(),  getColor(com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight( CommonPatterns.getLineComment(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, false, 0);
        this.getEditorView().addSyntaxHighlight( CommonPatterns.getDocComment(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0);
    }
    public static final long serialVersionUID = 0L;

    // Shared instance with no state; its marker constructor just calls the no-argument one.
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
        super(uri);
        // The check follows super(uri), as Java requires the superclass call first.
        Checks.checkParameterIsNotNull(uri, "uri");
    }
}
