/*
 * Holds only compile-time constants, so the writer and the readers share these names, and renaming
 * one here changes both sides together.
 */
package unnamed

/**
 * Table and column names of a Java symbol index database (IndexDatabase writes it, DatabaseIndex
 * and its nodes read it). A class's parent is its package, or its outer class when nested.
 */
object IndexSchema {
	/**
	 * One version number covers the layout of all five tables.
	 */
	const val version = 1

	object ClassEntry {
		const val tableName = "classes"
		const val parentColumn = "parent"
		const val nameColumn = "name"
		const val flagsColumn = "flags"
		const val typeParamsColumn = "type_params"
		const val superClassColumn = "super_class"
		const val interfacesColumn = "interfaces"
		const val docColumn = "doc"
		const val deprecatedColumn = "deprecated"
		const val fileColumn = "file"
	}

	/**
	 * Fields have a single type column and no type parameters.
	 */
	object FieldTable {
		const val tableName = "fields"
		const val parentColumn = "parent"
		const val nameColumn = "name"
		const val flagsColumn = "flags"
		const val typeColumn = "type"
		const val docColumn = "doc"
		const val deprecatedColumn = "deprecated"
	}

	object MethodEntry {
		const val tableName = "methods"
		const val parentColumn = "parent"
		const val nameColumn = "name"
		const val flagsColumn = "flags"
		const val typeParamsColumn = "type_params"
		const val parametersColumn = "parameters"
		const val returnTypeColumn = "return_type"
		const val docColumn = "doc"
		const val deprecatedColumn = "deprecated"
	}

	/**
	 * Constructors have no name or return-type column, unlike methods, so a row is tied to its
	 * class only through parent.
	 */
	object ConstructorTable {
		const val tableName = "constructors"
		const val parentColumn = "parent"
		const val flagsColumn = "flags"
		const val typeParamsColumn = "type_params"
		const val parametersColumn = "parameters"
		const val docColumn = "doc"
		const val deprecatedColumn = "deprecated"
	}

	/**
	 * Holds a time per file; the classes table also has a file column with the same name.
	 */
	object TimestampTable {
		const val tableName = "timestamps"
		const val fileColumn = "file"
		const val timeColumn = "time"
	}
}
