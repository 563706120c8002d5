/*
 * Loads CSS completion data (at-rules, colors, properties, pseudo-classes, pseudo-elements and
 * values) from a SQLite index file. Each loader queries one table sorted by name, copies every row
 * into a new list and returns it. On any exception it prints the stack trace and returns an empty
 * list. getValues calls getProperties first, so that each value can hold its property object. The
 * shared db handle is opened on first use by whichever loader runs first.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import com.daltalin.app.core.AppContext

fun getAtRules(): List<CssRule> {
    try {
        // use closes the cursor even when reading a row throws, so no cursor stays open after the
        // catch below returns.
        return db.query("at_rules", null, null, null, null, null, "name ASC").use { cursor ->
            val rules = mutableListOf<CssRule>()
            // getColumnIndex returns -1 when a column is missing, and getString(-1) then throws
            // into the catch, so a renamed column yields an empty list rather than partial rows.
            val nameIndex = cursor.getColumnIndex("name")
            val descIndex = cursor.getColumnIndex("desc")
            
            while (cursor.moveToNext()) {
                val name = cursor.getString(nameIndex)
                val desc = cursor.getString(descIndex)
                rules += CssRule(name, desc)
            }
            rules
        }
    } catch (e: Exception) {
        // Callers get the same empty list for a missing table, a bad row or an empty table, and
        // cannot tell these cases apart.
        e.printStackTrace()
        return emptyList()
    }
}

fun getColors(): List<ColorCompletion> {
    try {
        return db.query("'colors'", null, null, null, null, null, "name ASC").use { cursor ->
            val colors = mutableListOf<ColorCompletion>()
            val nameIndex = cursor.getColumnIndex("name")
            val valueIndex = cursor.getColumnIndex("value")
            
            while (cursor.moveToNext()) {
                val name = cursor.getString(nameIndex)
                // Colors are stored as hexadecimal text
                val value = cursor.getString(valueIndex).toLong(16).toInt()
                // The parse above goes through Long so that eight-digit values with the top bit
                // set still fit: "FF0000FF" gives 4278190335, which toInt wraps to -16776961,
                // while parsing straight to Int would throw. A null or non-hex cell throws, and
                // then the whole color list is dropped.
                colors += ColorCompletion(name, value)
            }
            colors
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return emptyList()
    }
}

fun getProperties(): List<CssPropertyCompletion> {
    try {
        return db.query("properties", null, null, null, null, null, "name ASC").use { cursor ->
            val properties = mutableListOf<CssPropertyCompletion>()
            val nameIndex = cursor.getColumnIndex("name")
            val descIndex = cursor.getColumnIndex("desc")
            
            while (cursor.moveToNext()) {
                val name = cursor.getString(nameIndex)
                val desc = cursor.getString(descIndex)
                properties += CssPropertyCompletion(name, desc)
            }
            properties
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return emptyList()
    }
}

fun getPseudoClasses(): List<PseudoClass> {
    try {
        return db.query("pseudo_classes", null, null, null, null, null, "name ASC").use { cursor ->
            val classes = mutableListOf<PseudoClass>()
            val nameIndex = cursor.getColumnIndex("name")
            val descIndex = cursor.getColumnIndex("desc")
            
            while (cursor.moveToNext()) {
                val name = cursor.getString(nameIndex)
                val desc = cursor.getString(descIndex)
                classes += PseudoClass(name, desc)
            }
            classes
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return emptyList()
    }
}

fun getPseudoElements(): List<PseudoElement> {
    try {
        return db.query("pseudo_elements", null, null, null, null, null, "name ASC").use { cursor ->
            val elements = mutableListOf<PseudoElement>()
            val nameIndex = cursor.getColumnIndex("name")
            val descIndex = cursor.getColumnIndex("desc")
            
            while (cursor.moveToNext()) {
                val name = cursor.getString(nameIndex)
                val desc = cursor.getString(descIndex)
                elements += PseudoElement(name, desc)
            }
            elements
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return emptyList()
    }
}

fun getValues(): List<CssValueCompletion> {
    try {
        val properties = getProperties()
        // values is an SQL keyword, so the table name is quoted here.
        return db.query("'values'", null, null, null, null, null, "name ASC").use { cursor ->
            val values = mutableListOf<CssValueCompletion>()
            val nameIndex = cursor.getColumnIndex("name")
            val descIndex = cursor.getColumnIndex("desc")
            val propertyIndex = cursor.getColumnIndex("property")
            
            while (cursor.moveToNext()) {
                val name = cursor.getString(nameIndex)
                val desc = cursor.getString(descIndex)
                val propName = cursor.getString(propertyIndex)
                // Each row is matched by a linear search over all properties. A single value whose
                // property is not in the properties table throws here, and the catch then discards
                // every value, not just that row.
                val property = properties.find { it.name == propName } ?: throw NullPointerException()
                values += CssValueCompletion(name, desc, property)
            }
            values
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return emptyList()
    }
}

/**
 * The default lazy mode is synchronized, so concurrent first callers open the file only once. If
 * the open throws, the loader's catch returns an empty list, and lazy retries the open on the next
 * access.
 */
val db: SQLiteDatabase by lazy { SQLiteDatabase.openDatabase("${AppContext.home}/var/index/web/css.index", null, SQLiteDatabase.CREATE_IF_NECESSARY or SQLiteDatabase.OPEN_READONLY) }
