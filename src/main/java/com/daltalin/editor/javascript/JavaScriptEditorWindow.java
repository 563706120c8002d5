/*
 * Configures a JavaScript editing window on the C-family editor base. It supplies comment, quote
 * and indentation rules, registers keyword, string and comment highlighting, attaches a script
 * analyser, and runs the open file through the console. Indentation settings arrive through the
 * two preference setters, whose defaults are 4 and "Spaces". init() must keep calling super.init()
 * before it installs the analyser, and run() needs both a backing file and the window's Uri.
 */
package com.daltalin.editor.javascript;

import android.net.Uri;

import com.daltalin.console.Console;
import com.daltalin.editor.EditorView;
import com.daltalin.editor.util.CFamilyEditorWindow;

import java.io.File;
import java.util.List;

import unnamed.ActionTarget;
import unnamed.Checks;
import unnamed.CommonPatterns;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.IndentPatterns;
import unnamed.ScriptSyntax;
import unnamed.PossibleIntegers;
import unnamed.PreferenceOption;
import unnamed.ScriptAnalyser;
import unnamed.RegexRule;
import unnamed.ThreadUtils;

@ActionTarget(
        id = {
                "com.qamar.ide",
                "com.daltalin.ide",
                "com.qamar.ide.web",
                "com.qamar.editor.html",
                "com.qamar.editor"
        }
)
public final class JavaScriptEditorWindow extends CFamilyEditorWindow {

    // Width setter called by the preferences system with a default of 4; the value goes straight
    // to the base class, with no range check here.
    @PreferenceOption(defaultInteger = 4, path = "Editor.Javascript")
    public final void Indentation(int indentation) {
        setIndentation(indentation);
    }
    // Choices are listed as "Tabs" and "Spaces". A null type fails the parameter check before the
    // base setter is reached.
    @PossibleIntegers(possibleStrings = {"Tabs", "Spaces"})
    @PreferenceOption(defaultString = "Spaces", path = "Editor.Javascript")
    public final void IndentationType(String type) {
        Checks.checkParameterIsNotNull(type, "type");
        setIndentationType(type);
    }

    @Override
    public List<RegexRule> getComments() {
        // Returns the shared line and block comment rules, in that order.
        return kotlin.collections.CollectionsKt.listOf(new RegexRule[]{CommonPatterns.getLineComment(), CommonPatterns.getBlockComment()});
    }

    @Override
    public List<RegexRule> getDeoffsetters_2() {
        // Uses the shared deoffsetter rules unchanged.
        return IndentPatterns.getDeoffsetters();
    }

    @Override
    public List<RegexRule> getOffsetters_2() {
        // Uses the shared offsetter rules unchanged, with no JavaScript-specific additions.
        return IndentPatterns.getOffsetters();
    }

    @Override
    public List<RegexRule> getQuotes() {
        // Single, double and backtick quotes are listed, so text inside them is treated as a string.
        return kotlin.collections.CollectionsKt.listOf(new RegexRule[]{CommonPatterns.getSingleQuote(), CommonPatterns.getDoubleQuote(), CommonPatterns.getBacktickQuote()});
    }

    @Override
    public void init() {
        super.init();
        // Runs after super.init(), so any analyser set during base initialisation is replaced by
        // this script analyser.
        setAnalyser(new ScriptAnalyser(this));
    }

    @Override
    public void initSyntaxHighlighting() {
        // Rules are added as keywords first, then the three quote forms, then the comments.
        // Keyword and quote rules pass true as the first flag and comment rules pass false; only
        // the block comment sets the third flag.
        this.getEditorView().addSyntaxHighlight(ScriptSyntax.instance.getPattern(), ThreadUtils.resolveThemeColor(this.getContext(), com.qamar.editor.cpp.R.attr.keywordColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight(CommonPatterns.getSingleQuote(), ThreadUtils.resolveThemeColor(this.getContext(), com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight(CommonPatterns.getDoubleQuote(), ThreadUtils.resolveThemeColor(this.getContext(), com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight(CommonPatterns.getBacktickQuote(), ThreadUtils.resolveThemeColor(this.getContext(), com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight(CommonPatterns.getLineComment(), ThreadUtils.resolveThemeColor(this.getContext(), com.qamar.editor.cpp.R.attr.commentColor), false, false, false, 0);
        this.getEditorView().addSyntaxHighlight(CommonPatterns.getBlockComment(), ThreadUtils.resolveThemeColor(this.getContext(), com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0);
    }

    @Override
    public boolean isRunnable() {
        // Returns true unconditionally, for every JavaScript file.
        return true;
    }

    // Runs the script with Rhino from the file's directory.
    @Override
    public boolean run() {
        // The console service is fetched from the context on each run; nothing is cached on the
        // window.
        Console console = getContext().getService(Console.class);
        File file = getFile();
        // A window with no backing file cannot run: this throws a NullPointerException before the
        // console is used.
        if (file == null) {
            Checks.throwNpe();
            throw null;
        }
        File parentFile = file.getParentFile();
        // Slot 4 is left null until the Uri string is known. '-opt -1' runs Rhino in interpreted
        // mode and '-f' names the script, giving a command like rhino -opt -1 -f <uri>.
        String[] args = new String[]{"rhino", "-opt", "-1", "-f", null};
        String uriString = this.getUri().toString();
        Checks.checkExpressionValueIsNotNull(uriString, "uri.toString()");
        args[4] = uriString;
        // The script is launched with the file's parent folder as the working directory, so
        // relative paths used by the script resolve against that folder.
        console.executeInDirectory(parentFile, args);
        return true;
    }

    public static final long serialVersionUID = 0L;

    // Shared instance with no state. The marker-argument constructor only delegates to the
    // no-argument one.
    public static final JavaScriptEditorWindow.JavaScriptEditorWindowCompanion Companion = new JavaScriptEditorWindow.JavaScriptEditorWindowCompanion((DefaultConstructorMarker)null);

    public static final class JavaScriptEditorWindowCompanion {
        public JavaScriptEditorWindowCompanion() {
        }

        public JavaScriptEditorWindowCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public JavaScriptEditorWindow(Uri uri) {
        super(uri);
        // The check follows super(uri) because Java requires the superclass call first, so the
        // base constructor has already received the uri.
        Checks.checkParameterIsNotNull(uri, "uri");
    }
}
