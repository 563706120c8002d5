/*
 * Stores and reloads an index of Java classes, with their constructors, fields and methods, in an
 * SQLite database, plus a table of file timestamps. openDatabase creates the schema for a new file
 * and rebuilds the database when its stored version differs from IndexSchema.version. insertClass
 * first deletes a class's existing rows, then writes the class row, its members and its nested
 * classes. Type parameters, parameters and interfaces are flattened into comma-separated text on
 * write, and the readers turn that text back into objects through a JavaContext. Member rows are
 * keyed by the owning class's qualified name, while the class row stores that name split at its
 * last dot into parent and simple name.
 */
package unnamed

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaMethod
import com.daltalin.lang.java.index.JavaPrimitive
import com.daltalin.lang.java.index.bounds
import com.daltalin.lang.java.index.doc
import com.daltalin.lang.java.index.flags
import com.daltalin.lang.java.index.isDeprecated
import com.daltalin.lang.java.index.name
import com.daltalin.lang.java.index.parameters
import com.daltalin.lang.java.index.parent
import com.daltalin.lang.java.index.qualifiedName
import com.daltalin.lang.java.index.returnType
import com.daltalin.lang.java.index.typeParameters
import com.daltalin.lang.java.index.TypeParameter
import com.daltalin.lang.java.index.WildcardType
import unnamed.IndexSchema.ClassEntry
import unnamed.IndexSchema.ConstructorTable
import unnamed.IndexSchema.FieldTable
import unnamed.IndexSchema.MethodEntry
import unnamed.IndexSchema.TimestampTable
import java.io.File

object IndexDatabase {
	/**
	 * Class rows are keyed by parent plus simple name. The file column holds the source file's
	 * absolute path, or an empty string, and deleteFileClasses and removeMissingFiles select rows
	 * by it.
	 */
	@JvmField
	var classTableSql =
		"CREATE TABLE " + ClassEntry.tableName + " (" +
		ClassEntry.parentColumn + " VARCHAR(255), " +
		ClassEntry.nameColumn + " VARCHAR(255), " +
		ClassEntry.flagsColumn + " INTEGER, " +
		ClassEntry.typeParamsColumn + " VARCHAR(255), " +
		ClassEntry.superClassColumn + " VARCHAR(255), " +
		ClassEntry.interfacesColumn + " VARCHAR(255), " +
		ClassEntry.docColumn + " TEXT, " +
		ClassEntry.deprecatedColumn + " INTEGER, " +
		ClassEntry.fileColumn + " TEXT, " +
		"PRIMARY KEY(" + ClassEntry.parentColumn + ", " + ClassEntry.nameColumn + ") )"
	
	/**
	 * Constructors have no name, so the key is the parent plus the parameter text built by
	 * parametersToString.
	 */
	@JvmField
	val constructorTableSql =
		"CREATE TABLE " + ConstructorTable.tableName + " (" +
		ConstructorTable.parentColumn + " VARCHAR(255), " +
		ConstructorTable.flagsColumn + " INTEGER, " +
		ConstructorTable.typeParamsColumn + " VARCHAR(255), " +
		ConstructorTable.parametersColumn + " VARCHAR(255), " +
		ConstructorTable.docColumn + " TEXT, " +
		ConstructorTable.deprecatedColumn + " INTEGER, " +
		"PRIMARY KEY(" + ConstructorTable.parentColumn + ", " + ConstructorTable.parametersColumn + ") )"
	
	/**
	 * Field rows are keyed by the owning class's qualified name plus the field name.
	 */
	@JvmField
	val fieldTableSql =
		"CREATE TABLE " + FieldTable.tableName + " (" +
		FieldTable.parentColumn + " VARCHAR(255), " +
		FieldTable.nameColumn + " VARCHAR(255), " +
		FieldTable.flagsColumn + " INTEGER, " +
		FieldTable.typeColumn + " VARCHAR(255), " +
		FieldTable.docColumn + " TEXT, " +
		FieldTable.deprecatedColumn + " INTEGER, " +
		"PRIMARY KEY(" + FieldTable.parentColumn + ", " + FieldTable.nameColumn + ") )"
	
	/**
	 * Overloads share parent and name, so the parameter text is part of the key to keep each
	 * overload in its own row.
	 */
	@JvmField
	val methodTableSql =
		"CREATE TABLE " + MethodEntry.tableName + " (" +
		MethodEntry.parentColumn + " VARCHAR(255), " +
		MethodEntry.nameColumn + " VARCHAR(255), " +
		MethodEntry.flagsColumn + " INTEGER, " +
		MethodEntry.typeParamsColumn + " VARCHAR(255), " +
		MethodEntry.parametersColumn + " VARCHAR(255), " +
		MethodEntry.returnTypeColumn + " VARCHAR(255), " +
		MethodEntry.docColumn + " TEXT, " +
		MethodEntry.deprecatedColumn + " INTEGER, " +
		"PRIMARY KEY(" + MethodEntry.parentColumn + ", " + MethodEntry.nameColumn + ", " + MethodEntry.parametersColumn + ") )"
	
	/**
	 * Holds one integer time per file path. The file path is the primary key.
	 */
	@JvmField
	var timestampTableSql =
		"CREATE TABLE " + TimestampTable.tableName + " (" +
		TimestampTable.fileColumn + " TEXT PRIMARY KEY, " +
		TimestampTable.timeColumn + " INTEGER )"

	/**
	 * Delegates to the path overload.
	 */
	fun openDatabase(databaseFile: File, flags: Int): SQLiteDatabase {
		return openDatabase(databaseFile.path, flags)
	}
	
	fun openDatabase(databasePath: String, flags: Int): SQLiteDatabase {
		// Existence is checked before opening because CREATE_IF_NECESSARY creates the file, after
		// which a new database could not be told apart from an existing one.
		val exists = File(databasePath).exists()
		var db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.CREATE_IF_NECESSARY or flags)
		// Makes LIKE case-sensitive for this connection. The reopened connection runs this again
		// through the recursive call.
		db.execSQL("PRAGMA case_sensitive_like = true")
		if (!exists) {
			db.version = IndexSchema.version
			createSchema(db)
		} else if (!isUpToDate(db)) {
			SQLiteDatabase.deleteDatabase(File(databasePath))
			db = openDatabase(databasePath, flags)
		}
		return db
	}
	
	/**
	 * Compares SQLite's user version, which openDatabase sets only when it creates the schema.
	 */
	fun isUpToDate(db: SQLiteDatabase): Boolean {
		return db.version == IndexSchema.version
	}
	
	/**
	 * The CREATE statements have no IF NOT EXISTS, so they succeed only on an empty database,
	 * which is the only case in which openDatabase calls this. Each table also gets an index on
	 * its parent or file column, the column used in lookups.
	 */
	fun createSchema(db: SQLiteDatabase) {
		db.execSQL(classTableSql)
		db.execSQL("CREATE INDEX class_index ON " + ClassEntry.tableName + "(" + ClassEntry.parentColumn + ")")
		
		db.execSQL(constructorTableSql)
		db.execSQL("CREATE INDEX constructor_index ON " + ConstructorTable.tableName + "(" + ConstructorTable.parentColumn + ")")
		
		db.execSQL(fieldTableSql)
		db.execSQL("CREATE INDEX field_index ON " + FieldTable.tableName + "(" + FieldTable.parentColumn + ")")
		
		db.execSQL(methodTableSql)
		db.execSQL("CREATE INDEX method_index ON " + MethodEntry.tableName + "(" + MethodEntry.parentColumn + ")")

		db.execSQL(timestampTableSql)
		db.execSQL("CREATE INDEX timestamp_index ON " + TimestampTable.tableName + "(" + TimestampTable.fileColumn + ")")
	}
	
	/**
	 * Selects classes recorded for this file's absolute path. It rebuilds each qualified name as
	 * parent + "." + name, so parent "com.a" and name "B" give "com.a.B", and deletes it
	 * recursively.
	 */
	fun deleteFileClasses(file: File, db: SQLiteDatabase) {
		val c = db.query(ClassEntry.tableName, arrayOf(ClassEntry.parentColumn, ClassEntry.nameColumn),
			ClassEntry.fileColumn + "=?", arrayOf(file.absolutePath), null, null, null, null)
		val parentIndex = c.getColumnIndex(ClassEntry.parentColumn)
		val nameIndex = c.getColumnIndex(ClassEntry.nameColumn)
		
		// All deletions share one transaction, so either every class from the file is removed or
		// none is.
		db.beginTransaction()
		try {
			while (c.moveToNext()) {
				deleteClass(c.getString(parentIndex) + "." + c.getString(nameIndex), db)
			}
			db.setTransactionSuccessful()
		} finally {
			db.endTransaction()
		}
		
		c.close()
	}
	
	/**
	 * Scans every class row and recursively deletes classes whose recorded source file no longer
	 * exists on disk. All of this runs in one transaction.
	 */
	fun removeMissingFiles(db: SQLiteDatabase) {
		val c = db.query(ClassEntry.tableName, arrayOf(ClassEntry.parentColumn, ClassEntry.nameColumn, ClassEntry.fileColumn),
			null, null, null, null, null, null)
		val parentIndex = c.getColumnIndex(ClassEntry.parentColumn)
		val nameIndex = c.getColumnIndex(ClassEntry.nameColumn)
		val fileIndex = c.getColumnIndex(ClassEntry.fileColumn)
		
		db.beginTransaction()
		try {
			while (c.moveToNext()) {
				val file = c.getString(fileIndex)
				// An empty path is what insertClass writes when a class has no file, so such
				// classes are kept.
				if (file.isNotEmpty() && !File(file).exists()) {
					deleteClass(c.getString(parentIndex) + "." + c.getString(nameIndex), db)
				}
			}
			db.setTransactionSuccessful()
		} finally {
			db.endTransaction()
		}
		
		c.close()
	}
	
	/**
	 * Defaults to also deleting nested classes.
	 */
	fun deleteClass(qualifiedName: String, db: SQLiteDatabase) {
		deleteClass(qualifiedName, true, db)
	}
	
	/**
	 * Splits the name at its last dot, so "com.a.Outer.Inner" gives parent "com.a.Outer" and name
	 * "Inner". A name with no dot makes lastIndexOf return -1, and substring then throws. Member
	 * rows are deleted by matching their parent column against the full qualified name.
	 */
	fun deleteClass(qualifiedName: String, recursive: Boolean, db: SQLiteDatabase) {
		val parent = qualifiedName.substring(0, qualifiedName.lastIndexOf('.'))
		val name = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1)
		db.delete(ClassEntry.tableName, ClassEntry.parentColumn + "=? AND " + ClassEntry.nameColumn + "=?", 
			arrayOf(parent, name))
		db.delete(ConstructorTable.tableName, MethodEntry.parentColumn + "=?", arrayOf(qualifiedName))
		db.delete(FieldTable.tableName, MethodEntry.parentColumn + "=?", arrayOf(qualifiedName))
		db.delete(MethodEntry.tableName, MethodEntry.parentColumn + "=?", arrayOf(qualifiedName))
		
		// Nested classes are the rows whose parent column equals this class's qualified name. Each
		// is deleted in turn, down to any depth.
		if (recursive) {
			val c = db.query(ClassEntry.tableName, arrayOf(ClassEntry.parentColumn, ClassEntry.nameColumn),
				ClassEntry.parentColumn + "=?", arrayOf(qualifiedName), null, null, null, null)
			val parentIndex = c.getColumnIndex(ClassEntry.parentColumn)
			val nameIndex = c.getColumnIndex(ClassEntry.nameColumn)
			while (c.moveToNext()) {
				deleteClass(c.getString(parentIndex) + "." + c.getString(nameIndex), recursive, db)
			}
			c.close()
		}
	}
	
	/**
	 * Passing null for the columns selects all of them, so readField can look each one up by name.
	 */
	fun loadFields(context: JavaContext, clazz: String, db: SQLiteDatabase): Collection<FieldDescriptor> {
		val fields = ArrayList<FieldDescriptor>()
		val cursor = db.query(FieldTable.tableName, null,
			FieldTable.parentColumn + "=?", arrayOf(clazz), null, null, null, null)
		while (cursor.moveToNext()) {
			fields.add(readField(context, cursor))
		}
		cursor.close()
		return fields
	}
	
	/**
	 * The stored type is a qualified name, resolved back to a type object through
	 * context.findType. The deprecated flag is stored as 0 or 1.
	 */
	fun readField(context: JavaContext, cursor: Cursor): FieldDescriptor {
		val field = FieldDescriptor(context)
		val name = cursor.getString(cursor.getColumnIndex(FieldTable.nameColumn))
		field.name = name
		field.flags = cursor.getInt(cursor.getColumnIndex(FieldTable.flagsColumn))
		val typeName = cursor.getString(cursor.getColumnIndex(FieldTable.typeColumn))
		field.type = context.findType(typeName)
		field.doc = cursor.getString(cursor.getColumnIndex(FieldTable.docColumn))
		field.isDeprecated = cursor.getInt(cursor.getColumnIndex(FieldTable.deprecatedColumn)) != 0
		return field
	}
	
	/**
	 * Writes each parameter as its name, " extends ", and its bounds joined by " & ", with entries
	 * separated by ", ". For example, T bounded by Object and Comparable becomes "T extends
	 * java.lang.Object & java.lang.Comparable". An empty list gives an empty string.
	 */
	fun typeParamsToString(typeParams: List<TypeParameter>): String {
		val sb = StringBuilder()
		for (param in typeParams) {
			sb.append(param.name)
			sb.append(" extends ")
			for (bound in param.bounds) {
				sb.append(bound.qualifiedName)
				sb.append(" & ")
			}
			// Removes the separator appended after the last bound.
			sb.delete(sb.length - " & ".length, sb.length) // delete last " & "
			sb.append(", ")
		}
		if (sb.isNotEmpty()) {
			sb.delete(sb.length - ", ".length, sb.length) // delete last ", "
		}
		return sb.toString()
	}
	
	/**
	 * Reverses typeParamsToString. Empty text yields an empty list, matching what the writer
	 * produces for no type parameters.
	 */
	fun parseTypeParams(context: JavaContext, text: String): ArrayList<TypeParameter> {
		val typeParams = ArrayList<TypeParameter>()
		if (text.isEmpty()) return typeParams
		for (paramStr in splitIgnoringEnclosed(text, " *, *", "<>")) {
			// Every entry is expected to contain "extends", as the writer always adds it. Without
			// it indexOf returns -1 and substring throws.
			val name = paramStr.substring(0, paramStr.indexOf("extends")).trim { it <= ' ' }
			// Keeps only the text after the keyword, for example "java.lang.Object &
			// java.lang.Comparable".
			val boundsStr = paramStr.substring(paramStr.indexOf("extends")).replaceFirst("extends".toRegex(), "").trim { it <= ' ' }
			val param = TypeParameter(context)
			param.name = name
			// The pattern allows spaces on either side of each "&". dropLastWhile discards
			// trailing empty pieces. Each bound name becomes a TypeBound.
			for (boundName in boundsStr.split(" *& *".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
				param.addBound(TypeBound(context, boundName))
			}
			typeParams.add(param)
		}
		return typeParams
	}
	
	/**
	 * Loads every method row whose parent column equals the class's qualified name.
	 */
	fun loadMethods(context: JavaContext, clazz: String, db: SQLiteDatabase): Collection<JavaMethod> {
		val methods = ArrayList<JavaMethod>()
		val cursor = db.query(MethodEntry.tableName, null,
			MethodEntry.parentColumn + "=?", arrayOf(clazz), null, null, null, null)
		while (cursor.moveToNext()) {
			methods.add(readMethod(context, cursor))
		}
		cursor.close()
		return methods
	}
	
	/**
	 * Rebuilds a method from the columns insertMethod wrote. The type parameters and parameters
	 * are parsed from their stored text, and the return type is resolved from its qualified name.
	 */
	fun readMethod(context: JavaContext, cursor: Cursor): JavaMethod {
		val method = JavaMethod(context)
		val name = cursor.getString(cursor.getColumnIndex(MethodEntry.nameColumn))
		method.name = name
		method.flags = cursor.getInt(cursor.getColumnIndex(MethodEntry.flagsColumn))
		
		val typeParamStr = cursor.getString(cursor.getColumnIndex(MethodEntry.typeParamsColumn))
		method.typeParameters = parseTypeParams(context, typeParamStr)
		
		val returnTypeName = cursor.getString(cursor.getColumnIndex(MethodEntry.returnTypeColumn))
		method.returnType = context.findType(returnTypeName)
		
		val parametersStr = cursor.getString(cursor.getColumnIndex(MethodEntry.parametersColumn))
		method.parameters = parseParameters(context, parametersStr)
		
		method.doc = cursor.getString(cursor.getColumnIndex(MethodEntry.docColumn))
		method.isDeprecated = cursor.getInt(cursor.getColumnIndex(MethodEntry.deprecatedColumn)) != 0
		
		return method
	}
	
	/**
	 * A varargs parameter's type is an ArrayType, so its element type is written followed by
	 * "...". A name of "?" means no name and is left out. For example, an int named x and a String
	 * varargs named rest give "int x, java.lang.String... rest".
	 */
	fun parametersToString(parameters: List<ParameterDescriptor>): String {
		val sb = StringBuilder()
		for (param in parameters) {
			var typeStr = param.type
			if (param.isVarargs) {
				typeStr = (typeStr as ArrayType).elementType
			}
			// Every parameter must have a type, or the !! throws.
			sb.append(typeStr!!.qualifiedName)
			if (param.isVarargs) {
				sb.append("...")
			}
			if (param.name != "?") {
				sb.append(' ')
				sb.append(param.name)
			}
			sb.append(", ")
		}
		if (sb.isNotEmpty()) {
			sb.delete(sb.length - ", ".length, sb.length) // delete last ", "
		}
		return sb.toString()
	}
	
	/**
	 * Reverses parametersToString. The first space found by indexOfCharIgnoring separates the type
	 * from the name. An entry with no space gets the name "?", the same marker the writer omits.
	 */
	fun parseParameters(context: JavaContext, text: String): ArrayList<ParameterDescriptor> {
		val list = ArrayList<ParameterDescriptor>()
		if (text.isEmpty()) return list
		for (paramStr in splitIgnoringEnclosed(text, " *, *", "<>")) {
			var typeStr: String
			var name: String?
			var spaceIndex = indexOfCharIgnoring(' ', paramStr, "<>")
			if (spaceIndex != -1) {
				typeStr = paramStr.substring(0, spaceIndex)
				name = paramStr.substring(spaceIndex + 1)
			} else {
				typeStr = paramStr
				name = null
			}
			val param = ParameterDescriptor(context)
			param.name = name ?: "?"
			// A trailing "..." is replaced by "[]" and the varargs flag is set, so
			// "java.lang.String..." is resolved as "java.lang.String[]", matching the ArrayType
			// the writer started from.
			if (typeStr.endsWith("...")) {
				typeStr = typeStr.substring(0, typeStr.length - "...".length) + "[]"
				param.isVarargs = true
			}
			param.type = context.findType(typeStr)
			list.add(param)
		}
		return list
	}
	
	/**
	 * Loads every constructor row whose parent column equals the class's qualified name.
	 */
	fun loadConstructors(context: JavaContext, clazz: String, db: SQLiteDatabase): Collection<ConstructorDescriptor> {
		val constructors = ArrayList<ConstructorDescriptor>()
		val cursor = db.query(ConstructorTable.tableName, null,
			ConstructorTable.parentColumn + "=?", arrayOf(clazz), null, null, null, null)
		while (cursor.moveToNext()) {
			constructors.add(readConstructor(context, cursor))
		}
		cursor.close()
		return constructors
	}
	
	/**
	 * Constructors have no name column. Everything else is rebuilt the same way as in readMethod.
	 */
	fun readConstructor(context: JavaContext, cursor: Cursor): ConstructorDescriptor {
		val constructor = ConstructorDescriptor(context)
		constructor.flags = cursor.getInt(cursor.getColumnIndex(ConstructorTable.flagsColumn))
		val typeParamsStr = cursor.getString(cursor.getColumnIndex(ConstructorTable.typeParamsColumn))
		constructor.typeParameters = parseTypeParams(context, typeParamsStr)
		val parametersStr = cursor.getString(cursor.getColumnIndex(ConstructorTable.parametersColumn))
		constructor.parameters = parseParameters(context, parametersStr)
		constructor.doc = cursor.getString(cursor.getColumnIndex(ConstructorTable.docColumn))
		constructor.isDeprecated = cursor.getInt(cursor.getColumnIndex(ConstructorTable.deprecatedColumn)) != 0
		return constructor
	}
	
	/**
	 * Defaults to recursive deletion of nested classes before inserting.
	 */
	fun insertClass(clazz: ClassDescriptor, db: SQLiteDatabase) {
		insertClass(clazz, true, db)
	}
	
	fun insertClass(clazz: ClassDescriptor, recursive: Boolean, db: SQLiteDatabase) {
		// The method returns at once for these types and writes nothing.
		if (clazz is JavaPrimitive || clazz is WildcardType) {
			return // primitive and wildcard types are not stored
		}
		
		// Old rows for this class are removed first, because the class row is written with a plain
		// insert. A plain insert does not replace an existing row with the same key.
		deleteClass(clazz.qualifiedName, recursive, db)
		val name = clazz.qualifiedName
		// The name column takes clazz.name, which must equal the text after the last dot of the
		// qualified name. Otherwise deleteClass, which rebuilds names as parent + "." + name,
		// could not find the row.
		val parent = name.substring(0, name.lastIndexOf('.'))
		
		ContentValues().run {
			put(ClassEntry.parentColumn, parent)
			put(ClassEntry.nameColumn, clazz.name)
			put(ClassEntry.flagsColumn, clazz.flags)
			put(ClassEntry.typeParamsColumn, typeParamsToString(clazz.typeParameters))
			put(ClassEntry.superClassColumn, clazz.superClassName)
			put(ClassEntry.docColumn, clazz.doc)
			put(ClassEntry.deprecatedColumn, if (clazz.isDeprecated) 1 else 0)
			// A class without a file is stored with an empty path, which removeMissingFiles skips.
			put(ClassEntry.fileColumn, clazz.file?.absolutePath ?: "")
			// Interfaces are joined with ", ", and the trailing separator is removed below.
			val interfaces = StringBuilder()
			for (iface in clazz.interfaces) {
				interfaces.append(iface.qualifiedName)
				interfaces.append(", ")
			}
			if (interfaces.isNotEmpty()) {
				interfaces.delete(interfaces.length - ", ".length, interfaces.length)
			}
			put(ClassEntry.interfacesColumn, interfaces.toString())
			db.insert(ClassEntry.tableName, null, this)
		}
		
		// Member rows are inserted with CONFLICT_REPLACE, so a later member with the same key
		// overwrites an earlier one.
		for (constructor in clazz.constructors) {
			insertConstructor(constructor, db)
		}
		
		for (field in clazz.declaredFields) {
			insertField(field, db)
		}
		
		for (method in clazz.declaredMethods) {
			insertMethod(method, db)
		}
		
		// Nested classes go through the two-argument overload, so each is inserted with recursive
		// deletion whatever this call was given.
		for (innerClass in clazz.nestedClasses) {
			insertClass(innerClass, db)
		}
	}
	
	/**
	 * The field's parent must be set, or the !! throws. Its qualified name becomes the key that
	 * loadFields looks up.
	 */
	fun insertField(field: FieldDescriptor, db: SQLiteDatabase) {
		ContentValues().run {
			put(FieldTable.parentColumn, field.parent!!.qualifiedName)
			put(FieldTable.nameColumn, field.name)
			put(FieldTable.flagsColumn, field.flags)
			put(FieldTable.typeColumn, field.type!!.qualifiedName)
			put(FieldTable.docColumn, field.doc)
			put(FieldTable.deprecatedColumn, if (field.isDeprecated) 1 else 0)
			db.insertWithOnConflict(FieldTable.tableName, null, this, SQLiteDatabase.CONFLICT_REPLACE)
		}
	}
	
	/**
	 * The parent and return type must both be set. The type parameters and parameters are stored
	 * as text that readMethod parses back.
	 */
	fun insertMethod(method: JavaMethod, db: SQLiteDatabase) {
		ContentValues().run {
			put(MethodEntry.parentColumn, method.parent!!.qualifiedName)
			put(MethodEntry.nameColumn, method.name)
			put(MethodEntry.flagsColumn, method.flags)
			put(MethodEntry.typeParamsColumn, typeParamsToString(method.typeParameters))
			put(MethodEntry.returnTypeColumn, method.returnType!!.qualifiedName)
			put(MethodEntry.parametersColumn, parametersToString(method.parameters))
			put(MethodEntry.docColumn, method.doc)
			put(MethodEntry.deprecatedColumn, if (method.isDeprecated) 1 else 0)
			db.insertWithOnConflict(MethodEntry.tableName, null, this, SQLiteDatabase.CONFLICT_REPLACE)
		}
	}
	
	/**
	 * The parent must be set. The parameter text is part of this row's key, so a constructor whose
	 * parameter text matches an earlier one replaces that row.
	 */
	fun insertConstructor(constructor: ConstructorDescriptor, db: SQLiteDatabase) {
		ContentValues().run {
			put(ConstructorTable.parentColumn, constructor.parent!!.qualifiedName)
			put(ConstructorTable.flagsColumn, constructor.flags)
			put(ConstructorTable.typeParamsColumn, typeParamsToString(constructor.typeParameters))
			put(ConstructorTable.parametersColumn, parametersToString(constructor.parameters))
			put(ConstructorTable.docColumn, constructor.doc)
			put(ConstructorTable.deprecatedColumn, if (constructor.isDeprecated) 1 else 0)
			db.insertWithOnConflict(ConstructorTable.tableName, null, this, SQLiteDatabase.CONFLICT_REPLACE)
		}
	}
}
