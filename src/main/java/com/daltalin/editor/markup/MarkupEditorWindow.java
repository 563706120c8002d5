package com.daltalin.editor.markup;

import android.net.Uri;

import com.daltalin.browser.BrowserWindow;
import com.daltalin.editor.code.CodeEditorWindow;

/**
 * Base of the XML and HTML editors: tags indent what they enclose, and an HTML preview may stand
 * in for the editor in its slot.
 */
public class MarkupEditorWindow extends CodeEditorWindow {
    public static final long serialVersionUID = 0L;

    /**
     * An opening tag that is neither self-closing nor closed later on its own line.
     */
    public static final String openingTag = "<([a-zA-Z][\\w:.-]*)(?:\\s[^<>]*?)?(?<!/)>(?!.*?</\\1\\s*>)";

    public static final String closingTag = "</[a-zA-Z][\\w:.-]*\\s*>";

    private transient BrowserWindow browser;

    public MarkupEditorWindow(Uri uri) {
        super(uri);
    }

    public BrowserWindow getBrowser() {
        return browser;
    }

    public void setBrowser(BrowserWindow browser) {
        this.browser = browser;
    }

    @Override
    public void init() {
        super.init();
        addOffsetter(openingTag, null);
        addDeoffsetter(closingTag, null);
    }

    @Override
    public void initSyntaxHighlighting() {
    }
}
