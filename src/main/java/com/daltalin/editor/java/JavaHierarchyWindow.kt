package com.daltalin.editor.java

import android.text.Selection
import android.widget.LinearLayout
import android.widget.ScrollView
import com.daltalin.app.ui.Window
import com.daltalin.ide.android.AndroidProject
import com.daltalin.ide.java.JavaProject
import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.JavaParser
import com.qamar.editor.cpp.R
import unnamed.ClassDescriptor
import unnamed.JavaNodeView
import unnamed.JavaSourceIndex

/**
 * Lists each class of a Java editor's file followed by its supertypes: the superclass chain, then
 * the interfaces, one row each, as the file is saved. A click on a class of the file moves the
 * editor's caret to it.
 */
class JavaHierarchyWindow(private val editor: JavaEditorWindow) : Window() {

	@Transient
	private var source: JavaSourceIndex? = null

	@Transient
	private var rows: LinearLayout? = null

	override fun init() {
		super.init()
		title = context.getString(R.string.hierarchy)
		rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
		setContent(ScrollView(context).apply { addView(rows) })
		refresh()
	}

	fun refresh() {
		val javaContext = JavaContext()
		javaContext.setIndex(when (val project = editor.project) {
			is JavaProject -> project.index
			is AndroidProject -> project.index
			else -> null
		})
		// A file on disk lets the parser place classes of the same folder (package)
		val file = editor.file
		val source = if (file != null && file.exists()) JavaParser(javaContext).parseFile(file) else JavaParser(javaContext).parse(editor.text.toString())
		javaContext.addChild(source)
		this.source = source
		val rows = rows!!
		rows.removeAllViews()
		for (node in source.classes.flatMap { listOf(it) + supertypes(it) }) {
			rows.addView(JavaNodeView(context, node).apply { setOnClickListener { jumpTo(node) } })
		}
	}

	/**
	 * The superclasses up to java.lang.Object, then every interface they implement.
	 */
	fun supertypes(clazz: ClassDescriptor): List<ClassDescriptor> {
		val classes = ArrayList<ClassDescriptor>()
		var superClass = clazz.getSuperClass()
		while (superClass != null && classes.none { it.getQualifiedName() == superClass!!.getQualifiedName() }) {
			classes.add(superClass)
			superClass = superClass.getSuperClass()
		}
		val interfaces = ArrayList<ClassDescriptor>()
		val pending = ArrayList((listOf(clazz) + classes).flatMap { it.getInterfaces() })
		while (pending.isNotEmpty()) {
			val next = pending.removeAt(0)
			if (interfaces.any { it.getQualifiedName() == next.getQualifiedName() }) continue
			interfaces.add(next)
			pending.addAll(next.getInterfaces())
		}
		return classes + interfaces
	}

	private fun jumpTo(node: JavaNode) {
		val offset = source?.getVisualColumn(node) ?: -1
		if (offset != -1) {
			editor.open()
			Selection.setSelection(editor.text, offset)
		}
	}
}
