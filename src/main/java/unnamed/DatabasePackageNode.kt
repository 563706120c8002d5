/*
 * Represents a Java package whose contents are derived on demand from the parent column of the
 * class index table. Nothing is cached: each getChild or getChildren call queries the database and
 * builds fresh class or package nodes. A package node is only a qualified name, so its name and
 * parent are computed from that string and cannot be set.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import unnamed.IndexSchema.ClassEntry
import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.context
import com.daltalin.lang.java.index.name
import com.daltalin.lang.java.index.JavaPackage

class DatabasePackageNode(context: JavaContext, qualifiedName: String, db: SQLiteDatabase) : JavaPackage(context) {

    private val qualifiedName = qualifiedName
    private val database = db

    /**
     * The parent is computed from the qualified name in getParent, so it cannot be assigned.
     */
    override fun setParent(node: JavaNode?) {
        throw UnsupportedOperationException()
    }

    override fun getQualifiedName(): String {
        return qualifiedName
    }

    override fun getChild(name: String): JavaNode? {
        // Try to find the type
        val escapedPackage = qualifiedName
        val qp = qualifiedName + '.' + name
        // A class row whose parent is this package and whose name matches is tried first; its
        // flags are copied into the new node.
        database.query(ClassEntry.tableName, arrayOf(ClassEntry.flagsColumn), "${ClassEntry.parentColumn}=? AND ${ClassEntry.nameColumn}=?", arrayOf(escapedPackage, name), null, null, null, "1").use {
            var flagsIndex = it.getColumnIndex(ClassEntry.flagsColumn)
            if (it.moveToNext()) {
                val node = DatabaseFieldNode(context, qp, database)
                var flags = it.getInt(flagsIndex)
                node.setFlags(flags)
                return node
            }
        }
        // Try to find an intermediate package
        database.query(ClassEntry.tableName, null, "${ClassEntry.parentColumn}=? OR ${ClassEntry.parentColumn} like ?", arrayOf(qp, qp + ".%"), null, null, null, "1").use {
            if (it.moveToNext()) {
                return DatabasePackageNode(context, qp, database)
            }
        }
        return null
    }

    override fun getName(): String {
        var qualifiedName = qualifiedName
        return if (!qualifiedName.contains(".")) {
            qualifiedName
        } else {
            // Takes the text after the last dot, so java.util gives util.
            qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1)
        }
    }

    override fun hashCode(): Int {
        // Uses only the last segment, so java.util and javax.util share a hash code.
        return name.hashCode() + JavaPackage::class.java.hashCode()
    }

    override fun setName(value: String) {
        throw UnsupportedOperationException()
    }

    override fun getParent(): JavaNode? {
        var qualifiedName = qualifiedName
        var parent : JavaNode? = null
        if (qualifiedName.contains(".")) {
            val parentStr = qualifiedName.substring(0, qualifiedName.lastIndexOf('.'))
            // The enclosing package is resolved through the context; a single-segment package has
            // no parent and returns null.
            parent = context.findNode(parentStr)
        }
        return parent
    }

    override fun getChildren(): HashSet<JavaNode> {
        // Get all classes whose package starts with this package
        var classCursor = database.query(ClassEntry.tableName, arrayOf(ClassEntry.parentColumn, ClassEntry.nameColumn, ClassEntry.flagsColumn), "${ClassEntry.parentColumn} like ?", arrayOf(qualifiedName + '%'), null, null, null, null)
        var children = HashSet<JavaNode>()
        var packageNameIndex = classCursor.getColumnIndex(ClassEntry.parentColumn)
        var simpleNameIndex = classCursor.getColumnIndex(ClassEntry.nameColumn)
        var flagsIndex = classCursor.getColumnIndex(ClassEntry.flagsColumn)
        classCursor.use {
            while (it.moveToNext()) {
                var pkg = it.getString(packageNameIndex)

                // If the package matches, add a class
                if (pkg == qualifiedName) {
                    var simpleName = it.getString(simpleNameIndex)
                    var flags = it.getInt(flagsIndex)
                    var node = DatabaseFieldNode(context, pkg + "." + simpleName, database)
                    node.setFlags(flags)
                    children.add(node)
                } else if (pkg.startsWith(qualifiedName + ".")) {
                    // Add a direct subpackage. Cut off the parts of deeper packages
                    var pkgName = pkg.substring(qualifiedName.length + 1)
                    if (pkgName.indexOf('.') != -1) {
                        pkgName = pkgName.substring(0, pkgName.indexOf('.'))
                    }
                    var node = DatabasePackageNode(context, qualifiedName + "." + pkgName, database)
                    children.add(node)
                }
            }
        }
        // Drop packages that have the same name as a class
        var copy = ArrayList<JavaNode>(children)
        for (item in copy) {
            if (item is ClassDescriptor) {
                var iter2 = children.iterator()
                while (iter2.hasNext()) {
                    var item2 = iter2.next()
                    if (item2 is DatabasePackageNode && item2.getName() == item.getName()) {
                        iter2.remove()
                    }
                }
            }
        }
        return children
    }
}
