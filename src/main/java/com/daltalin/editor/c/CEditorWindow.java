package com.daltalin.editor.c;

import android.net.Uri;

import com.daltalin.editor.EditorView;
import com.daltalin.editor.util.CFamilyEditorWindow;

import java.util.List;

import unnamed.ActionTarget;
import unnamed.Checks;
import unnamed.CodeSkipper;
import unnamed.DefaultConstructorMarker;
import unnamed.EditorPatterns;
import unnamed.EmptyLists;
import unnamed.PossibleIntegers;
import unnamed.PreferenceOption;
import unnamed.RegexRule;
import unnamed.ThreadUtils;

@ActionTarget(id = {"com.qamar.ide", "com.daltalin.ide", "com.qamar.editor", "com.qamar.editor.cpp", "com.daltalin.ide.c"})
public class CEditorWindow extends CFamilyEditorWindow {


    // Stored under Editor.C. The only allowed values are Tabs or Spaces, and the default is
    // Spaces.
    @PossibleIntegers(possibleStrings = {"Tabs" , "Spaces"})
    @PreferenceOption(path = "Editor.C", defaultString = "Spaces")
    public void IndentationType(String type) {
        Checks.checkParameterIsNotNull(type,"type");
        setIndentationType(type);
    }

    // Indentation width under Editor.C, defaulting to 4.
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

    // The lazy match runs from # up to the first newline, or to the end of input, and is coloured
    // with macroColor.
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



        // Keywords get word boundaries here because the pattern itself has none.
        EditorView.addSyntaxPattern$default(getEditorView(), "\\b" + CEditorWindow.keywordPattern + "\\b",
                ThreadUtils.resolveColor(getContext(), com.qamar.editor.cpp.R.attr.keywordColor), true, false, false, 0, 56, null);


        // Block comments and string literals share quoteColor, matching the grouping in getQuotes.
        EditorView.addSyntaxRule$default(getEditorView(), CodeSkipper.getBlockComment(), ThreadUtils.resolveColor(getContext(), com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0, 56, null);

        EditorView.addSyntaxRule$default(getEditorView(), CodeSkipper.getStringLiteral(), ThreadUtils.resolveColor(getContext(), com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0, 56, null);

        // Line comments and char literals share commentColor, matching the grouping in
        // getComments.
        EditorView.addSyntaxRule$default(getEditorView(), CodeSkipper.getLineComment(), ThreadUtils.resolveColor(getContext(), com.qamar.editor.cpp.R.attr.commentColor), false, false, false, 0, 60, null);

        EditorView.addSyntaxRule$default(getEditorView(), CodeSkipper.getCharLiteral(), ThreadUtils.resolveColor(getContext(), com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0, 44, null);

        EditorView.addSyntaxPattern$default(getEditorView(), CEditorWindow.commentPattern, ThreadUtils.resolveColor(getContext(), com.qamar.editor.cpp.R.attr.macroColor), false, false, false, 0, 60, null);



    }

    static {

        // Runs after the field initializers and assigns the same strings, so both places must be
        // edited together.
        CEditorWindow.commentPattern = "#.*?(\\n|\\z)";
        CEditorWindow.keywordPattern = "(?:auto|break|case|char|const|continue|default|do|double|else|enum|extern|float|for|goto"
                + "|if|int|long|register|return|short|signed|sizeof|static|struct|switch|typedef|union|unsigned|void|volatile|while|"
                + "true|false)";



    }

    @Override
    public List<RegexRule> getOffsetters_2() {
        // Offset rules are the ones shared across the C family.
        return EditorPatterns.getCFamilyOffsetters2();
    }

    @Override
    public List<RegexRule> getDeoffsetters_2() {
        return EditorPatterns.getCFamilyDeoffsetters2();
    }

    @Override
    public List<RegexRule> getComments() {
        // Keep this grouping in step with the colours set in initSyntaxHighlighting.
        return EmptyLists.listOf(new RegexRule[]{CodeSkipper.getLineComment(), CodeSkipper.getCharLiteral()});
    }

    @Override
    public List<RegexRule> getQuotes() {

        return EmptyLists.listOf(new RegexRule[]{CodeSkipper.getBlockComment(), CodeSkipper.getStringLiteral()});
    }

}
