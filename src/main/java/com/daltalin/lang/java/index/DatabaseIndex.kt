/*
 * Answers Java symbol lookups from a SQLite index whose class, field and method tables each hold a
 * parent and a name column. Simple names are resolved by searching those tables in turn and
 * joining the parent with the name. lookupNode splits a qualified name at its last dot and tries
 * method, class, package, field and method matches in that order. If none match, findNestedNode
 * reads superClassColumn of enclosing classes and looks the member up under each superclass, in
 * this index or in coreIndex. coreIndex is a shared instance that is opened when the companion is
 * first used.
 */
package com.daltalin.lang.java.index

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.daltalin.app.core.AppContext
import java.io.File
import unnamed.IndexSchema.ClassEntry
import unnamed.IndexSchema.FieldTable
import unnamed.IndexSchema.MethodEntry
import unnamed.DatabaseFieldNode
import unnamed.DatabasePackageNode
import unnamed.IndexDatabase
import unnamed.splitIgnoringEnclosed

class DatabaseIndex(path: String) : JavaIndex() {
    val database: SQLiteDatabase = IndexDatabase.openDatabase(path, 1)

    init {
        // The node name is the file's last path segment, e.g. "/x/core.index" gives "core.index".
        name = File(path).name
    }

    val file: File
        get() = File(getPath())
    override fun getPath(): String =
        database.path

    override fun hasNode(qualifiedName: String) = findNode(qualifiedName) != null

    /**
     * Tries the class, field and method tables in that order and returns at the first row, as
     * parent + '.' + name; e.g. "List" with parent "java.util" gives "java.util.List". Returns
     * null only when no table has the name.
     */
    override fun resolveQualifiedName(name: String): String? {
        // If its a class, return here.
        var cursor = database.query(ClassEntry.tableName,
                arrayOf(ClassEntry.parentColumn), "${ClassEntry.nameColumn}=?",
                arrayOf(name), null, null, null, "1")
        var colIndx = cursor.getColumnIndex(ClassEntry.parentColumn)
        cursor.use {
            while (it.moveToNext()) {
                val pkg = it.getString(colIndx)
                // A class whose parent starts with "default" yields null at once, and the field
                // and method tables are not searched.
                return if (pkg.startsWith("default")) null
                else pkg + '.' + name
            }
        }
        // If its a field, return here.
        cursor = database.query(FieldTable.tableName, arrayOf(FieldTable.parentColumn),
                "${FieldTable.nameColumn}=?", arrayOf(name), null, null, null, "1")
        colIndx = cursor.getColumnIndex(FieldTable.parentColumn)
        cursor.use {
            while (it.moveToNext()) {
                return it.getString(colIndx) + '.' + name
            }
        }
        // Might be a method then.
        cursor = database.query(MethodEntry.tableName, arrayOf(MethodEntry.parentColumn),
                "${MethodEntry.nameColumn}=?", arrayOf(name), null, null, null)
        colIndx = cursor.getColumnIndex(MethodEntry.parentColumn)
        cursor.use {
            while (it.moveToNext()) {
                return it.getString(colIndx) + '.' + name
            }
        }

        return null
    }

    /**
     * Unlike resolveQualifiedName, this collects every row from all three tables. "default"
     * parents are skipped rather than ending the search, duplicates are kept, and the result is
     * empty when nothing matches.
     */
    override fun listQualifiedNames(name: String): Collection<String> {
        val classes = mutableListOf<String>()

        // If its a class, return here.
        var cursor = database.query(ClassEntry.tableName,
                arrayOf(ClassEntry.parentColumn), "${ClassEntry.nameColumn}=?",
                arrayOf(name), null, null, null)
        var colIndx = cursor.getColumnIndex(ClassEntry.parentColumn)
        while (cursor.moveToNext()) {
            val pkg = cursor.getString(colIndx)
            if (pkg.startsWith("default")) continue
            else classes.add(pkg + '.' + name)
        }
        cursor.close()

        // If its a field, return here.
        cursor = database.query(FieldTable.tableName, arrayOf(FieldTable.parentColumn),
                "${FieldTable.nameColumn}=?", arrayOf(name), null, null, null)
        colIndx = cursor.getColumnIndex(FieldTable.parentColumn)
        while (cursor.moveToNext()) {
            classes.add(cursor.getString(colIndx) + '.' + name)
        }
        cursor.close()

        // Might be a method then.
        cursor = database.query(MethodEntry.tableName, arrayOf(MethodEntry.parentColumn),
                "${MethodEntry.nameColumn}=?", arrayOf(name), null, null, null)
        colIndx = cursor.getColumnIndex(MethodEntry.parentColumn)
        while (cursor.moveToNext()) {
            classes.add(cursor.getString(colIndx) + '.' + name)
        }
        cursor.close()

        return classes
    }

    /**
     * A package is found when a class lies in it or in a package below it, so "com" does not
     * match a package "company".
     */
    override fun getChild(name: String): JavaNode? {
        // Only existence matters, so one row is enough; e.g. name "java" matches a parent "java"
        // or "java.util" through the LIKE pattern "java.%".
        val cursor = database.query(ClassEntry.tableName, arrayOf(ClassEntry.parentColumn),
                "${ClassEntry.parentColumn}=? OR ${ClassEntry.parentColumn} like ?", arrayOf(name, "$name.%"), null, null, null, "1")
        val hasResult = cursor.moveToNext()
        cursor.close()
        if (hasResult) {
            return DatabasePackageNode(context, name, database)
        }
        return null
    }

    override fun findNode(qualifiedName: String): JavaNode? {
        return lookupNode(qualifiedName, true)
    }

    /**
     * shouldNest is false when findNestedNode calls back in, so a miss there returns null instead
     * of starting another nested search. E.g. "java.util.Map.Entry" splits into pkg
     * "java.util.Map" and name "Entry".
     */
    fun lookupNode(qualifiedName: String, shouldNest: Boolean): JavaNode? {
        var pkg: String? = null
        var foundNode: JavaNode? = null
        var name = qualifiedName

        // Resolving the qualified name
        if (qualifiedName.contains(".")) {
            pkg = qualifiedName.substring(0, qualifiedName.lastIndexOf('.'))
            name = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1)
        }
        // Default package
        if (pkg == null) return getChild(name)

        // A trailing ")" marks a method signature; the first parenthesised part is stripped, e.g.
        // "toString()" becomes "toString". Argument types are not compared, so the first row with
        // that name is returned.
        if (name.endsWith(")")) {
            val cursor = database.query(MethodEntry.tableName, null,
                    "${MethodEntry.parentColumn}=? AND ${MethodEntry.nameColumn}=?",
                    arrayOf(pkg, name.replaceFirst("\\(.*\\)".toRegex(), "")), null, null, null, "1")
            cursor.use { if (it.moveToNext()) return IndexDatabase.readMethod(context, it) }

            return if (shouldNest) findNestedNode(pkg, name) else foundNode
        }

        // Querying the qualified name.
        var cursor = database.query(ClassEntry.tableName,
                arrayOf(ClassEntry.flagsColumn),
                "${ClassEntry.parentColumn}=? AND ${ClassEntry.nameColumn}=?",
                arrayOf(pkg, name), null, null, null, "1")
        var colIndx = cursor.getColumnIndex(ClassEntry.flagsColumn)
        try {
            // Class found.
            if (cursor.moveToNext()) {
                val node = DatabaseFieldNode(context, qualifiedName, database)
                node.setFlags(cursor.getInt(colIndx))
                cursor.close()
                return node
            }
        } finally {
            cursor.close()
        }

        // If no class found, then maybe package
        getChild(qualifiedName)?.let { return it }

        // If no package found. Then maybe a field.
        cursor = database.query(FieldTable.tableName, null,
                "${FieldTable.parentColumn}=? AND ${FieldTable.nameColumn}=?",
                arrayOf(pkg, name), null, null, null, "1")
        // Fields are tried before methods, so a field and a method with the same name under one
        // parent resolve to the field.
        cursor.use { if (it.moveToNext()) return IndexDatabase.readField(context, it) }

        // If no variable found. Then maybe method.
        cursor = database.query(MethodEntry.tableName, null,
                "${MethodEntry.parentColumn}=? AND ${MethodEntry.nameColumn}=?",
                arrayOf(pkg, name), null, null, null, "1")
        cursor.use {
            if (it.moveToNext()) return IndexDatabase.readMethod(context, it)
        }

        // If no matching symbol found, try the nested lookup.
        return if (shouldNest) findNestedNode(pkg, name) else foundNode
    }

    /**
     * Distinct parent values are cut to their first segment, e.g. "java.util" and "java.io" both
     * give "java". The HashSet keeps one of each.
     */
    override fun getChildren(): HashSet<JavaNode> {
        val cursor = database.query(true, ClassEntry.tableName,
                arrayOf(ClassEntry.parentColumn), null, null, null, null, null, null)

        val colIndx = cursor.getColumnIndex(ClassEntry.parentColumn)
        val children = HashSet<String>()

        // Removing all the sub-packages.
        // Example : a.b.c will be reduced to a.
        // a.b will be reduced to a
        while (cursor.moveToNext()) {
            val packageName = cursor.getString(colIndx)
            if (packageName.contains(".")) {
                val firstPkg = packageName.substring(0, packageName.indexOf('.'))
                children.add(firstPkg)
            } else {
                children.add(packageName)
            }
        }
        cursor.close()

        val nodes = HashSet<JavaNode>()
        for (pkg in children) {
            nodes.add(DatabasePackageNode(context, pkg, database))
        }
        return nodes
    }

    /**
     * Finds inner classes like Outer.Inner and such.
     */
    fun findNestedNode(pkg: String, name: String): JavaNode? {
        // A class row needs a parent and a name, so a pkg without a dot cannot name an enclosing
        // class.
        if (!pkg.contains(".")) {
            return null
        }

        // Splitting on dots, but not inside angle brackets.
        val split = splitIgnoringEnclosed(pkg, "\\.", "<>")
        // Going in reverse order for possible nesting
        for (i in split.indices.reversed()) {
            // Rebuilds the prefix split[0..i] and tries the longest first; e.g. split [a, b,
            // Outer, Inner] with i = 2 gives "a.b.Outer".
            var pkgNew = split[i]
            for (j in i - 1 downTo 0) {
                pkgNew = split[j] + '.' + pkgNew
            }
            if (!pkgNew.contains(".")) {
                // No more packages left.
                break
            }
            // Reads the superclass of the candidate enclosing class.
            var cursor = queryClass(pkgNew, arrayOf(ClassEntry.superClassColumn))
            while (cursor.moveToNext()) {
                val indx = cursor.getColumnIndex(ClassEntry.superClassColumn)
                val packaje = cursor.getString(indx)
                cursor.close()
                if (null == packaje) {
                    break
                }
                // Builds superclass + remaining segments + name. E.g. pkg "a.b.Outer.Inner", i = 2
                // and superclass "x.Base" give "x.Base.Inner." + name, so members inherited from
                // the superclass are found.
                val idxKlass = StringBuilder(packaje + '.')
                for (idx in i + 1 until split.size) {
                    idxKlass.append(split[idx]).append('.')
                }
                idxKlass.append(name)
                val found: JavaNode?
                if (this === coreIndex || hasNode(packaje)) {
                    found = lookupNode(idxKlass.toString(), false)
                    if (null != found) {
                        return found
                    }
                    cursor = queryClass(packaje, arrayOf(ClassEntry.superClassColumn))
                } else {
                    found = coreIndex.findNode(idxKlass.toString())
                    if (null != found) {
                        return found
                    }
                    break
                }
            }
            cursor.close()
        }
        return null
    }

    /**
     * Splits pkg at its last dot into parent and class name, e.g. "a.b.Outer" into "a.b" and
     * "Outer". pkg must contain a dot because substring is passed the result of lastIndexOf.
     */
    fun queryClass(pkg: String, columns: Array<String>): Cursor {
        val cls = pkg.substring(0, pkg.lastIndexOf('.'))
        val name = pkg.substring(pkg.lastIndexOf('.') + 1)
        return database.query(ClassEntry.tableName, columns,
                "${ClassEntry.parentColumn}=? AND ${ClassEntry.nameColumn}=?",
                arrayOf(cls, name), null, null, null, "1")
    }

    companion object {
        val indexDir = AppContext.home + "/var/index/java"
        /**
         * Opened from a fixed file under indexDir and added to the children of its own context.
         * findNestedNode delegates to it for superclasses this index does not hold.
         */
        val coreIndex = DatabaseIndex("$indexDir/core.index").apply {  context.addChild(this) }
    }
}
