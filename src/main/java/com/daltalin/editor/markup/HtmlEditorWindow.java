package com.daltalin.editor.markup;

import android.net.Uri;

import com.daltalin.app.ui.Window;
import com.daltalin.app.ui.WindowManager;
import com.daltalin.browser.BrowserWindow;
import com.daltalin.editor.EditorView;
import com.daltalin.lang.html.HtmlAutoCompletionEngine;

import unnamed.ActionTarget;
import unnamed.Checks;
import unnamed.CommonPatterns;
import unnamed.CssSyntax;
import unnamed.DefaultConstructorMarker;
import unnamed.JavaSyntax;
import unnamed.PhpSyntax;
import unnamed.PreferenceOption;
import unnamed.StringSearch;
import unnamed.XmlSyntax;

/**
 * Listed in the same applications as the JavaScript editor, in a different order.
 */
@ActionTarget(
        id = {
                "com.qamar.ide",
                "com.daltalin.ide",
                "com.qamar.editor",
                "com.qamar.editor.html",
                "com.qamar.ide.web"
        }
)
public final class HtmlEditorWindow extends MarkupEditorWindow {
    // Unlike the sibling windows, this one uses 3 as its serial version.
    public static final long serialVersionUID = 3L;
    public static final HtmlEditorWindow.HtmlEditorWindowCompanion Companion = new HtmlEditorWindow.HtmlEditorWindowCompanion((DefaultConstructorMarker)null);

    // The preference is phrased as "enabled" but stored inverted, so true here means
    // auto-completion is not disabled.
    @PreferenceOption( defaultBoolean = true, path = "Editor.Html")
    public final void AutoCompletionEnabled(boolean enabled) {
        setAutoCompletionDisabled(!enabled);
    }
    @PreferenceOption(defaultInteger = 4, path = "Editor.Html")
    public final void Indentation(int indentation) {
        setIndentation(indentation);
    }



    @Override
    public void init() {
        super.init();
        // The completion engine is set after super.init() so that it is attached to a window whose
        // base setup has run.
        setEngine(new HtmlAutoCompletionEngine(this));
    }

    // Markup first, then the embedded CSS, JavaScript and PHP blocks.
    @Override
    public void initSyntaxHighlighting() {
        // The base markup highlights are added first, and the tag, CSS, script and PHP rules are
        // added after them.
        super.initSyntaxHighlighting();
        EditorView.addSyntaxHighlight$default(this.getEditorView(), XmlSyntax.tags.getElementPattern(),  getColor(com.qamar.editor.cpp.R.attr.elementColor), true, false, false, 0, 56, null);
        EditorView.addSyntaxHighlight$default(this.getEditorView(), XmlSyntax.tags.getAttributePattern(),  getColor(com.qamar.editor.cpp.R.attr.attributeColor), true, false, false, 0, 56, null);
        EditorView.addSyntaxHighlight$default(this.getEditorView(), XmlSyntax.tags.getValuePattern(),  getColor(com.qamar.editor.cpp.R.attr.valueColor), true, false, false, 0, 56, null);
        EditorView.addSyntaxHighlight$default(this.getEditorView(), XmlSyntax.tags.getCommentPattern(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0, 44, null);
        // Each CSS rule is limited to a block that closes at CssSyntax's end pattern, so CSS
        // colouring does not spread into plain markup.
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), CssSyntax.INSTANCE.getSelectorPattern(), CssSyntax.INSTANCE.getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.selectorColor), true, false, false, 0, 112, null);
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), CssSyntax.INSTANCE.getPropertyPattern(), CssSyntax.INSTANCE.getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.propertyColor), true, false, false, 0, 112, null);
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), CssSyntax.INSTANCE.getValuePattern(), CssSyntax.INSTANCE.getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.valueColor), true, false, false, 0, 112, null);
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), CommonPatterns.getBlockComment(), CssSyntax.INSTANCE.getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0, 88, null);
        // The script rules close at JavaSyntax's end pattern; keywords, quotes and comments share
        // that same bound.
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), JavaSyntax.keywords.getPattern(), JavaSyntax.keywords.getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.keywordColor), true, false, false, 0, 112, null);
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), CommonPatterns.getSingleQuote(), JavaSyntax.keywords.getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0, 112, null);
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), CommonPatterns.getBacktickQuote(), JavaSyntax.keywords.getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0, 112, null);
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), CommonPatterns.getLineComment(), JavaSyntax.keywords.getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, false, 0, 120, null);
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), CommonPatterns.getBlockComment(), JavaSyntax.keywords.getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0, 88, null);
        // The PHP rules are bounded by the PHP block, so PHP keywords and variables are only
        // coloured inside it.
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), PhpSyntax.INSTANCE.getKeywordPattern(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.keywordColor), true, false, false, 0, 112, null);
        // The open and close tags of the PHP block are coloured as keywords on their own, outside
        // any block rule.
        EditorView.addSyntaxHighlight$default(this.getEditorView(), PhpSyntax.INSTANCE.getPhpBlock().getStartPattern(),  getColor(com.qamar.editor.cpp.R.attr.keywordColor), true, false, false, 0, 56, null);
        EditorView.addSyntaxHighlight$default(this.getEditorView(), PhpSyntax.INSTANCE.getPhpBlock().getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.keywordColor), true, false, false, 0, 56, null);
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), PhpSyntax.INSTANCE.getVariablePattern(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.variableColor), true, false, false, 0, 112, null);
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), PhpSyntax.INSTANCE.getSingleQuotedPattern(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0, 112, null);
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), CommonPatterns.getBacktickQuote(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0, 112, null);
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), CommonPatterns.getLineComment(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, false, 0, 120, null);
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), CommonPatterns.getBlockComment(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0, 88, null);
        EditorView.addBlockSyntaxHighlight$default(this.getEditorView(), PhpSyntax.INSTANCE.getCommentPattern(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, false, 0, 120, null);
    }

    @Override
    public boolean isRunnable() {
        return true;
    }

    // Opens the page in a browser window; unsaved changes are shown from the editor text and marked with '*'.
    @Override
    public boolean run() {
        // The browser is created lazily on the first run and reused afterwards; a reused one is
        // restored first if it has not been restored.
        if (this.getBrowser() == null) {
            this.setBrowser(new BrowserWindow());
            Window browser = this.getBrowser();
            if (browser == null) {
                Checks.throwNpe();
                throw null;
            }

            // The browser is initialised before setEditor is called, so the link to the editor is
            // made on a browser that is already set up.
            browser.init(this.getContext());
            BrowserWindow createdBrowser = this.getBrowser();
            if (createdBrowser == null) {
                Checks.throwNpe();
                throw null;
            }

            createdBrowser.setEditor(this);
        } else {
            Window browser = this.getBrowser();
            if (browser == null) {
                Checks.throwNpe();
                throw null;
            }

            if (!browser.isRestored()) {
                Window restoredBrowser = this.getBrowser();
                if (restoredBrowser == null) {
                    Checks.throwNpe();
                    throw null;
                }

                restoredBrowser.restore(this.getContext());
            }
        }

        WindowManager windowManager = this.getWindowManager();
        BrowserWindow browser = this.getBrowser();
        if (browser == null) {
            Checks.throwNpe();
            throw null;
        }

        // The browser takes the editor's place in the window manager before any content is loaded
        // into it.
        WindowManager.replaceWindow$default(windowManager, this, browser, false, 4, null);
        // Unsaved edits are shown by loading the editor text with the file's URI as base; saved
        // files load straight from the URI.
        if (this.isModified()) {
            Window titledBrowser = this.getBrowser();
            if (titledBrowser == null) {
                Checks.throwNpe();
                throw null;
            }

            // The check for '*' makes the prefix idempotent, so repeated runs never stack markers
            // such as "**page".
            if (!StringSearch.contains$default(titledBrowser.getTitle(), '*', false, 2, null)) {
                Window targetBrowser = this.getBrowser();
                if (targetBrowser == null) {
                    Checks.throwNpe();
                    throw null;
                }

                Window sourceBrowser = this.getBrowser();
                if (sourceBrowser == null) {
                    Checks.throwNpe();
                    throw null;
                }

                String title = sourceBrowser.getTitle();
                targetBrowser.setTitle(String.valueOf('*') + title);
            }

            BrowserWindow loadingBrowser = this.getBrowser();
            if (loadingBrowser == null) {
                Checks.throwNpe();
                throw null;
            }

            String text = this.getText().toString();
            String uriString = this.getUri().toString();
            Checks.checkExpressionValueIsNotNull(uriString, "uri.toString()");
            loadingBrowser.loadText(text, uriString);
        } else {
            Window titledBrowser = this.getBrowser();
            if (titledBrowser == null) {
                Checks.throwNpe();
                throw null;
            }

            // A leftover '*' from an earlier unsaved run is removed once the file is no longer
            // modified.
            if (StringSearch.contains$default(titledBrowser.getTitle(), '*', false, 2, null)) {
                Window targetBrowser = this.getBrowser();
                if (targetBrowser == null) {
                    Checks.throwNpe();
                    throw null;
                }

                Window sourceBrowser = this.getBrowser();
                if (sourceBrowser == null) {
                    Checks.throwNpe();
                    throw null;
                }

                targetBrowser.setTitle(StringSearch.removePrefix(sourceBrowser.getTitle(), (CharSequence)"*"));
            }

            BrowserWindow loadingBrowser = this.getBrowser();
            if (loadingBrowser == null) {
                Checks.throwNpe();
                throw null;
            }

            loadingBrowser.loadUri(this.getUri());
        }

        return true;
    }

    public static final class HtmlEditorWindowCompanion {
        public HtmlEditorWindowCompanion() {
        }

        public HtmlEditorWindowCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public HtmlEditorWindow(Uri uri) {
        Checks.checkParameterIsNotNull(uri, "uri");
        super(uri);
    }

}
