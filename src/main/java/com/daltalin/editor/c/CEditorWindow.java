/*
 * An editor window for C source. It exposes two stored preferences for indentation type and width
 * and registers highlighting patterns and rules on its EditorView with colours from the theme. It
 * also supplies the shared C-family offsetter and deoffsetter rule lists and groups CodeSkipper
 * rules into two lists for getComments and getQuotes. The two static pattern strings are used by
 * initSyntaxHighlighting, and keywordPattern is also exposed through the companion.
 */
package com.daltalin.editor.c;

import android.net.Uri;

import com.daltalin.editor.EditorView;
import com.daltalin.editor.util.CFamilyEditorWindow;

import java.util.List;

import unnamed.ActionTarget;
import unnamed.Checks;
import unnamed.CodeSkipper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.EditorPatternsKt;
import unnamed.PossibleIntegers;
import unnamed.PreferenceOption;
import unnamed.RegexRule;
import unnamed.ThreadUtils;

@ActionTarget(id = {"com.qamar.ide", "com.daltalin.ide", "com.qamar.editor", "com.qamar.editor.cpp", "com.daltalin.ide.c"})
public class CEditorWindow extends CFamilyEditorWindow {


    // Stored under Editor.C. Only "Tabs" or "Spaces" are offered, with "Spaces" as the default,
    // and the value is passed to setIndentationType.
    @PossibleIntegers(possibleStrings = {"Tabs" , "Spaces"})
    @PreferenceOption(path = "Editor.C", defaultString = "Spaces")
    public void IndentationType(String type) {
        Checks.checkParameterIsNotNull(type,"type");
        setIndentationType(type);
    }

    // Stored under Editor.C with a default width of 4.
    @PreferenceOption(path = "Editor.C", defaultInteger = 4)
    public void Indentation(int indentation) {
        setIndentation(indentation);
    }


    public static final long serialVersionUID = 0L;

    public static final class CEditorWindowCompanion {
        public CEditorWindowCompanion() {
        }

        public CEditorWindowCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getKeywordPattern() {
            return keywordPattern;
        }


    }

    // commentPattern lazily matches from # up to and including the next newline, or to the end of
    // input, so "#include <x>\n" matches whole. keywordPattern is a non-capturing alternation.
    public static String
            commentPattern = "#.*?(\\n|\\z)",
            keywordPattern = "(?:auto|break|case|char|const|continue|default|do|double|else|enum|extern|float|for|goto"
                    + "|if|int|long|register|return|short|signed|sizeof|static|struct|switch|typedef|union|unsigned|void|volatile|while"
                    + "|true|false)";

    public static final CEditorWindowCompanion Companion = new CEditorWindowCompanion((DefaultConstructorMarker) null);


    public CEditorWindow(Uri uri) {
        super(uri);
        Checks.checkParameterIsNotNull(uri, "uri");
    }


    @Override
    public void initSyntaxHighlighting() {



        // Wrapped in word boundaries, so "int" inside "printf" or "integer" is not coloured.
        getEditorView().addSyntaxPattern("\\b" + CEditorWindow.keywordPattern + "\\b",
                ThreadUtils.resolveColor(getContext(), com.qamar.editor.cpp.R.attr.keywordColor), true, false, false, 0);


        // Block comments and string literals use quoteColor, line comments and char literals use
        // commentColor, and #-lines use macroColor. The trailing flags are passed through as given
        // for each rule.
        getEditorView().addSyntaxRule(CodeSkipper.getBlockComment(), ThreadUtils.resolveColor(getContext(), com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0);

        getEditorView().addSyntaxRule(CodeSkipper.getStringLiteral(), ThreadUtils.resolveColor(getContext(), com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0);

        getEditorView().addSyntaxRule(CodeSkipper.getLineComment(), ThreadUtils.resolveColor(getContext(), com.qamar.editor.cpp.R.attr.commentColor), false, false, false, 0);

        getEditorView().addSyntaxRule(CodeSkipper.getCharLiteral(), ThreadUtils.resolveColor(getContext(), com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0);

        getEditorView().addSyntaxPattern(CEditorWindow.commentPattern, ThreadUtils.resolveColor(getContext(), com.qamar.editor.cpp.R.attr.macroColor), false, false, false, 0);



    }

    static {

        // Assigns the same pattern text as the field declarations; only the position of one "|"
        // between the string pieces differs.
        CEditorWindow.commentPattern = "#.*?(\\n|\\z)";
        CEditorWindow.keywordPattern = "(?:auto|break|case|char|const|continue|default|do|double|else|enum|extern|float|for|goto"
                + "|if|int|long|register|return|short|signed|sizeof|static|struct|switch|typedef|union|unsigned|void|volatile|while|"
                + "true|false)";



    }

    @Override
    public List<RegexRule> getOffsetters_2() {
        // Delegates to the rule list shared by the C family.
        return EditorPatternsKt.getCFamilyOffsetters();
    }

    @Override
    public List<RegexRule> getDeoffsetters_2() {
        return EditorPatternsKt.getCFamilyDeoffsetters();
    }

    @Override
    public List<RegexRule> getComments() {
        // This list holds the line-comment and char-literal rules.
        return kotlin.collections.CollectionsKt.listOf(new RegexRule[]{CodeSkipper.getLineComment(), CodeSkipper.getCharLiteral()});
    }

    @Override
    public List<RegexRule> getQuotes() {

        // This list holds the block-comment and string-literal rules.
        return kotlin.collections.CollectionsKt.listOf(new RegexRule[]{CodeSkipper.getBlockComment(), CodeSkipper.getStringLiteral()});
    }

}
