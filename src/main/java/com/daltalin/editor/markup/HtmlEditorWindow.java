/*
 * Builds an HTML editing window on the markup base. It highlights tags plus embedded CSS,
 * JavaScript and PHP, supplies HTML auto-completion, and previews the page in a browser window.
 * run() keeps one BrowserWindow per editor: it creates or restores it, swaps it into this editor's
 * place in the window manager, then loads either the live editor text or the saved Uri, depending
 * on whether there are unsaved changes. run() also adds a leading '*' to the browser title when
 * the editor is modified and strips it when it is not. init() must run super.init() before
 * installing the completion engine.
 */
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
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.ScriptSyntax;
import unnamed.PhpSyntax;
import unnamed.PreferenceOption;
import unnamed.XmlSyntax;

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
    public static final long serialVersionUID = 3L;
    // Shared instance with no state; the marker constructor delegates to the no-argument one.
    public static final HtmlEditorWindow.HtmlEditorWindowCompanion Companion = new HtmlEditorWindow.HtmlEditorWindowCompanion((DefaultConstructorMarker)null);

    // The preference is phrased as enabled but stored inverted: the default true calls
    // setAutoCompletionDisabled(false).
    @PreferenceOption( defaultBoolean = true, path = "Editor.Html")
    public final void AutoCompletionEnabled(boolean enabled) {
        setAutoCompletionDisabled(!enabled);
    }
    // Default width 4, forwarded unchecked to the base setter.
    @PreferenceOption(defaultInteger = 4, path = "Editor.Html")
    public final void Indentation(int indentation) {
        setIndentation(indentation);
    }



    @Override
    public void init() {
        super.init();
        // The HTML completion engine is set after super.init(), so it replaces any engine set
        // during base initialisation.
        setEngine(new HtmlAutoCompletionEngine(this));
    }

    // Markup first, then the embedded CSS, JavaScript and PHP blocks.
    @Override
    public void initSyntaxHighlighting() {
        // Base markup highlighting runs first. Then the element, attribute, value and comment
        // rules are added with addSyntaxHighlight, which takes no second pattern.
        super.initSyntaxHighlighting();
        this.getEditorView().addSyntaxHighlight(XmlSyntax.tags.getElementPattern(),  getColor(com.qamar.editor.cpp.R.attr.elementColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight(XmlSyntax.tags.getAttributePattern(),  getColor(com.qamar.editor.cpp.R.attr.attributeColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight(XmlSyntax.tags.getValuePattern(),  getColor(com.qamar.editor.cpp.R.attr.valueColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight(XmlSyntax.tags.getCommentPattern(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0);
        // Each CSS rule goes through addBlockSyntaxHighlight, paired with CssSyntax's end pattern
        // as its second argument; this includes the block comment rule that follows.
        this.getEditorView().addBlockSyntaxHighlight(CssSyntax.INSTANCE.getSelectorPattern(), CssSyntax.INSTANCE.getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.selectorColor), true, false, false, 0);
        this.getEditorView().addBlockSyntaxHighlight(CssSyntax.INSTANCE.getPropertyPattern(), CssSyntax.INSTANCE.getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.propertyColor), true, false, false, 0);
        this.getEditorView().addBlockSyntaxHighlight(CssSyntax.INSTANCE.getValuePattern(), CssSyntax.INSTANCE.getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.valueColor), true, false, false, 0);
        this.getEditorView().addBlockSyntaxHighlight(CommonPatterns.getBlockComment(), CssSyntax.INSTANCE.getEndPattern(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0);
        // JavaScript keywords, the three quote forms and both comment forms are each paired with
        // the script tag pattern. They use the same flag values as the JavaScript editor.
        this.getEditorView().addBlockSyntaxHighlight(ScriptSyntax.instance.getPattern(), ScriptSyntax.instance.getScriptTags(),  getColor(com.qamar.editor.cpp.R.attr.keywordColor), true, false, false, 0);
        this.getEditorView().addBlockSyntaxHighlight(CommonPatterns.getSingleQuote(), ScriptSyntax.instance.getScriptTags(),  getColor(com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0);
        this.getEditorView().addBlockSyntaxHighlight(CommonPatterns.getDoubleQuote(), ScriptSyntax.instance.getScriptTags(),  getColor(com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0);
        this.getEditorView().addBlockSyntaxHighlight(CommonPatterns.getBacktickQuote(), ScriptSyntax.instance.getScriptTags(),  getColor(com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0);
        this.getEditorView().addBlockSyntaxHighlight(CommonPatterns.getLineComment(), ScriptSyntax.instance.getScriptTags(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, false, 0);
        this.getEditorView().addBlockSyntaxHighlight(CommonPatterns.getBlockComment(), ScriptSyntax.instance.getScriptTags(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0);
        // PHP keywords, variables, quotes and comments are paired with the PHP block. The block's
        // own start and end markers are added separately with addSyntaxHighlight, in the keyword
        // colour.
        this.getEditorView().addBlockSyntaxHighlight(PhpSyntax.INSTANCE.getKeywordPattern(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.keywordColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight(PhpSyntax.INSTANCE.getPhpBlock().getStart(),  getColor(com.qamar.editor.cpp.R.attr.keywordColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight(PhpSyntax.INSTANCE.getPhpBlock().getEnd(),  getColor(com.qamar.editor.cpp.R.attr.keywordColor), true, false, false, 0);
        this.getEditorView().addBlockSyntaxHighlight(PhpSyntax.INSTANCE.getVariablePattern(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.variableColor), true, false, false, 0);
        this.getEditorView().addBlockSyntaxHighlight(PhpSyntax.INSTANCE.getSingleQuotedPattern(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0);
        this.getEditorView().addBlockSyntaxHighlight(CommonPatterns.getBacktickQuote(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.quoteColor), true, false, false, 0);
        this.getEditorView().addBlockSyntaxHighlight(CommonPatterns.getLineComment(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, false, 0);
        this.getEditorView().addBlockSyntaxHighlight(CommonPatterns.getBlockComment(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0);
        // PhpSyntax's own comment pattern is added alongside the shared line and block comment
        // rules inside the PHP block.
        this.getEditorView().addBlockSyntaxHighlight(PhpSyntax.INSTANCE.getCommentPattern(), PhpSyntax.INSTANCE.getPhpBlock(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, false, 0);
    }

    @Override
    public boolean isRunnable() {
        // Returns true unconditionally, so every HTML window can be run.
        return true;
    }

    // Opens the page in a browser window; unsaved changes are shown from the editor text and marked with '*'.
    @Override
    public boolean run() {
        // The first run creates the browser, initialises it with this window's context and links
        // it back to this editor. Later runs reuse it and call restore only when isRestored() is
        // false.
        if (this.getBrowser() == null) {
            this.setBrowser(new BrowserWindow());
            Window browser = this.getBrowser();
            if (browser == null) {
                // Every read of the browser is null-checked; a null throws a NullPointerException
                // and ends run().
                Checks.throwNpe();
                throw null;
            }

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

        // The browser takes this editor's place in the window manager before any content is
        // loaded.
        windowManager.replaceWindow(this, browser, true);
        // Modified text is previewed from the editor buffer, so unsaved edits appear without
        // saving first.
        if (this.isModified()) {
            Window titledBrowser = this.getBrowser();
            if (titledBrowser == null) {
                Checks.throwNpe();
                throw null;
            }

            // A '*' is prepended only if the title contains none anywhere, so repeated runs keep a
            // single marker: "index.html" becomes "*index.html" and then stays that way.
            if (!kotlin.text.StringsKt.contains(titledBrowser.getTitle(), '*', false)) {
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
            // loadText receives the whole current buffer as a string, together with the Uri in
            // string form.
            loadingBrowser.loadText(text, uriString);
        } else {
            Window titledBrowser = this.getBrowser();
            if (titledBrowser == null) {
                Checks.throwNpe();
                throw null;
            }

            // Once the editor is unmodified, a leading '*' is removed, so "*index.html" returns to
            // "index.html". removePrefix leaves the title as it is when the '*' is not at the
            // start.
            if (kotlin.text.StringsKt.contains(titledBrowser.getTitle(), '*', false)) {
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

                targetBrowser.setTitle(kotlin.text.StringsKt.removePrefix(sourceBrowser.getTitle(), (CharSequence)"*"));
            }

            BrowserWindow loadingBrowser = this.getBrowser();
            if (loadingBrowser == null) {
                Checks.throwNpe();
                throw null;
            }

            // Unmodified files are loaded straight from their Uri instead of from the buffer.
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
        super(uri);
        // The check follows super(uri), as Java requires the superclass call first.
        Checks.checkParameterIsNotNull(uri, "uri");
    }

}
