package unnamed

import com.daltalin.editor.java.JavaEditorWindow
import com.daltalin.lang.java.index.ErrorTolerantParser
import com.github.javaparser.ast.body.TypeDeclaration
import com.github.javaparser.ast.expr.NameExpr
import com.github.javaparser.ast.type.ClassOrInterfaceType
import com.github.javaparser.ast.type.TypeParameter

/**
 * Organizes the imports of a Java editor: the class names its code uses are those written as
 * types, and capitalised names used as values (static access such as Collections.sort).
 */
class ClassImporter(window: JavaEditorWindow) : ImportOrganizer(window) {

	fun start() {
		// This only schedules the organize pass; the parsing below runs later.
		scheduleOrganize()
	}

	override fun getUnresolvedClasses(): MutableSet<String> {
		// When the text cannot be parsed, the set is empty and nothing gets imported.
		val unit = ErrorTolerantParser.parseText(text.toString()) ?: return HashSet()
		val names = HashSet<String>()
		// Only unqualified types are kept, so java.util.List adds nothing. Map.Entry still adds
		// Map, through its unscoped scope node.
		unit.findAll(ClassOrInterfaceType::class.java).filter { !it.scope.isPresent }.mapTo(names) { it.nameAsString }
		// Any name starting with an uppercase letter counts, for example Collections in
		// Collections.sort.
		unit.findAll(NameExpr::class.java).map { it.nameAsString }.filterTo(names) { it[0].isUpperCase() }
		// Classes and type variables declared in the file need no import
		unit.findAll(TypeDeclaration::class.java).forEach { names.remove(it.nameAsString) }
		unit.findAll(TypeParameter::class.java).forEach { names.remove(it.nameAsString) }
		return names
	}
}
