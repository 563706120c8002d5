/*
 * Represents one indexed class backed by a SQLite index table, and reads its details lazily. The
 * first getter that needs class data calls load. Load reads the one matching row and stores the
 * flags, type parameters, superclass, interfaces and file. Children are built separately on first
 * access from the indexed members, the nested-class rows and the superclass's children.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import unnamed.IndexSchema.ClassEntry
import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.children
import com.daltalin.lang.java.index.context
import com.daltalin.lang.java.index.flags
import com.daltalin.lang.java.index.name
import com.daltalin.lang.java.index.TypeParameter
import java.io.File

class DatabaseFieldNode(context: JavaContext, qualifiedName: String, db: SQLiteDatabase) : ClassDescriptor(context) {

    /**
     * Builds the member set. Only the loaded constructors, fields and methods are re-parented to
     * this node: nested classes and superclass members are added afterwards and keep their own
     * parent.
     */
    private val lazyChildren = CachedLazyDelegate {
        val set = HashSet<JavaNode>()
        set.addAll(
                IndexDatabase.loadConstructors(context, getQualifiedName(), database))
        set.addAll(
                IndexDatabase.loadFields(context, getQualifiedName(), database))
        set.addAll(
                IndexDatabase.loadMethods(context, getQualifiedName(), database))
        for (item in set) {
            item.setParent(this@DatabaseFieldNode)
        }
        // Nested classes are rows whose parent column equals this class's qualified name, so for
        // java.util.Map a row named Entry becomes a node java.util.Map.Entry.
        database.query(ClassEntry.tableName, arrayOf(ClassEntry
                .nameColumn, ClassEntry.flagsColumn), "${ClassEntry.parentColumn}=?", arrayOf(getQualifiedName()), null, null, null, null).use {
            var nameIndex = it.getColumnIndex(ClassEntry.nameColumn)
            while (it.moveToNext()) {
                var name = it.getString(nameIndex)
                set.add(DatabaseFieldNode(context, getQualifiedName() + "." + name, database))
            }
            // Members of the superclass are children as well
            set.addAll(superClass?.children ?: ArrayList<JavaNode>(0))
        }
        return@CachedLazyDelegate set
    }

    private val cachedChildren : HashSet<JavaNode> by lazyChildren

    private var file : File? = null

    private var typeParameters : ArrayList<TypeParameter>? = null

    private var path : String? = null

    /**
     * Takes the part after the last dot; with no dot, lastIndexOf gives -1, so the whole name is
     * kept. setQualifiedName does not refresh it.
     */
    private var simpleName = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1)

    private var modifiers : Int? = null

    /**
     * Holds the superclass: setSuperClass writes it and getSuperClass reads it, while superTypes
     * holds the interfaces in the same way.
     */
    private var parent : ClassDescriptor? = null

    private var superTypes : HashSet<ClassDescriptor>? = null

    /**
     * Set before the query, so load reads the database at most once per instance, even if it
     * throws.
     */
    private var loaded = false

    private var qualifiedName = qualifiedName

    private val database = db

    // Reads the class row from the index once, on first access
    private fun load() {
        if (loaded) return
        loaded = true
        // The row is keyed by the text before the last dot as its parent, so java.util.Map.Entry
        // is looked up under parent java.util.Map.
        val str = qualifiedName
        val index = str.lastIndexOf('.')
        var strPackage = str.substring(0, index)
        database.query(ClassEntry.tableName, null, "" + ClassEntry
                .parentColumn + "=? AND " + ClassEntry.nameColumn + "=?", arrayOf(strPackage, name), null, null, null, "1").use {
            if (it.moveToNext()) {
                flags = it.getInt(it.getColumnIndex(ClassEntry.flagsColumn))
                var strTypeParams = it.getString(it.getColumnIndex(ClassEntry.typeParamsColumn))
                typeParameters = IndexDatabase.parseTypeParams(context, strTypeParams)
                val superClassStr = it.getString(it.getColumnIndex(ClassEntry.superClassColumn))
                superClass = superClassStr?.let { str -> TypeBound(context, str) }
                var indexInterface = it.getColumnIndex(ClassEntry.interfacesColumn)
                val set = HashSet<ClassDescriptor>()
                val strInterfaces = it.getString(indexInterface)
                // Splits on commas with optional spaces and drops empty pieces, so "Runnable ,
                // java.io.Serializable" gives two bounds and an empty column gives an empty set.
                val interfaceList = strInterfaces.split(Regex(" *, *")).filter { item -> item.isNotEmpty() }.map { item -> TypeBound(context, item) }
                set.addAll(interfaceList)
                interfaces = set
                var strFile = it.getString(it.getColumnIndex(ClassEntry.fileColumn))
                // An empty path in the index means there is no source file, stored as null.
                file = if (strFile.length > 0) {
                    File(strFile)
                } else {
                    null
                }
            } else {
                throw IllegalStateException("$qualifiedName not found")
            }
        }
    }

    override fun setSuperClass(superClass: ClassDescriptor?) {
        parent = superClass
    }

    override fun getQualifiedName() = qualifiedName

    override fun getPath(): String? {
        load()
        return path
    }

    override fun getFlags(): Int {
        load()
        return modifiers!!.toInt()
    }

    override fun setQualifiedName(qualifiedName: String) {
        this.qualifiedName = qualifiedName
    }

    override fun getFile(): File? {
        load()
        return file
    }

    override fun getName(): String {
        return simpleName
    }

    override fun hashCode(): Int {
        // Built from name rather than the qualified name, so classes in different packages with
        // the same name share a hash code.
        return name.hashCode() + ClassDescriptor::class.java.hashCode()
    }

    override fun getInterfaces(): HashSet<ClassDescriptor> {
        load()
        return superTypes!!
    }

    override fun getSuperClass(): ClassDescriptor? {
        load()
        return parent
    }

    override fun getTypeParameters(): ArrayList<TypeParameter> {
        load()
        return typeParameters!!
    }

    override fun setTypeParameters(value: ArrayList<TypeParameter>) {
        typeParameters = value
    }

    override fun setPath(path: String?) {
        this.path = path
    }

    override fun setName(name: String) {
        simpleName = name
    }

    override fun setInterfaces(value: HashSet<ClassDescriptor>) {
        superTypes = value
    }

    override fun setFlags(flags: Int) {
        modifiers = flags
    }

    override fun setFile(file: File?) {
        this.file = file
    }

    override fun getChildren(): HashSet<JavaNode> {
        return cachedChildren
    }
}
