/*
 * Browser window that turns a Java index node into an Android reference URL and loads it. open
 * sets the page first and then shows the window.
 */
package com.daltalin.editor.java

import com.daltalin.browser.BrowserWindow
import com.daltalin.lang.java.index.JavaMethod
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.name
import com.daltalin.lang.java.index.parameters
import com.daltalin.lang.java.index.parent
import com.daltalin.lang.java.index.qualifiedName

import unnamed.FieldDescriptor
import unnamed.type

class AndroidDocsWindow : BrowserWindow() {

    companion object {
        const val serialVersionUID = 0L
    }

    override fun init() {
        super.init()

        // Gives an untitled window a default caption.
        if (title.length == 0) {
            title = "Browser"
        }
    }

    fun open(node: JavaNode) {
        setNode(node)
        open()
    }

    fun setNode(node: JavaNode) {
        var anchor = ""
        val path: String

        // A member is documented on its declaring type's page, so the path comes from the parent
        // and the member name becomes the anchor.
        if (node is JavaMethod || node is FieldDescriptor) {
            val parent = node.parent!!
            path = parent.qualifiedName.replace('.', '/')
            anchor = "#" + node.name;

            // For foo(int, java.lang.String) the anchor becomes "#foo(int, java.lang.String)".
            // With no parameters the suffix removal does nothing, which gives "#foo()".
            if (node is JavaMethod) {
                anchor += "("
                node.parameters.forEach {
                    anchor += "${it.type!!.qualifiedName}, "
                }
                anchor = anchor.removeSuffix(", ")
                anchor += ")"
            }
        } else {
            // For android.view.View the path is android/view/View, with an empty anchor.
            path = node.qualifiedName.replace('.', '/')
        }

        loadUrl("https://developer.android.com/reference/$path.html$anchor")
    }

}
