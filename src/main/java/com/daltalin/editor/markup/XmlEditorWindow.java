/*
 * Configures an XML editing window on the markup base. It has an indentation preference under
 * "Editor.Xml" and four highlighting rules for elements, attributes, values and comments.
 */
package com.daltalin.editor.markup;

import android.net.Uri;

import com.daltalin.editor.EditorView;

import unnamed.ActionTarget;
import unnamed.Checks;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.PreferenceOption;
import unnamed.XmlSyntax;

@ActionTarget(
        id = {
                "com.qamar.ide",
                "com.daltalin.ide",
                "com.qamar.ide.java",
                "com.qamar.editor",
                "com.qamar.editor.html",
                "com.qamar.ide.web"
        }
)
public final class XmlEditorWindow extends MarkupEditorWindow {


    // Default width 4, forwarded unchecked to the base setter.
    @PreferenceOption(defaultInteger = 4, path = "Editor.Xml")
    public final void Indentation(int indentation) {
        setIndentation(indentation);
    }

    // Unlike the HTML window, this does not call super.initSyntaxHighlighting(), so highlighting
    // from MarkupEditorWindow's version is not added here. Of the four rules, only the comment
    // rule sets the third flag.
    @Override
    public void initSyntaxHighlighting() {
        this.getEditorView().addSyntaxHighlight(XmlSyntax.tags.getElementPattern(),  getColor(com.qamar.editor.cpp.R.attr.elementColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight(XmlSyntax.tags.getAttributePattern(),  getColor(com.qamar.editor.cpp.R.attr.attributeColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight(XmlSyntax.tags.getValuePattern(),  getColor(com.qamar.editor.cpp.R.attr.valueColor), true, false, false, 0);
        this.getEditorView().addSyntaxHighlight(XmlSyntax.tags.getCommentPattern(),  getColor(com.qamar.editor.cpp.R.attr.commentColor), false, false, true, 0);
    }
    public static final long serialVersionUID = 0L;
    // Shared instance with no state; the marker constructor delegates to the no-argument one.
    public static final XmlEditorWindow.XmlEditorWindowCompanion Companion = new XmlEditorWindow.XmlEditorWindowCompanion((DefaultConstructorMarker)null);



    public static final class XmlEditorWindowCompanion {
        public XmlEditorWindowCompanion() {
        }

        public XmlEditorWindowCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public XmlEditorWindow(Uri uri) {
        super(uri);
        // The check follows super(uri), as Java requires the superclass call first.
        Checks.checkParameterIsNotNull(uri, "uri");
    }

}
