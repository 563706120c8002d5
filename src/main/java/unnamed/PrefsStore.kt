/*
 * Wraps one private SharedPreferences file. Getters read straight from the file, while every put
 * goes into a single editor shared until save or commit flushes and drops it, so a read sees a
 * pending put only after the flush.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * A named SharedPreferences file: reads with defaults, writes collected in one editor until
 * [save] (asynchronous) or [commit] (synchronous).
 */
class PrefsStore(context: Context, name: String) {

    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    private var editor: SharedPreferences.Editor? = null

    /**
     * Reuses the pending editor so a run of puts lands in one batch; a new one opens only after
     * save or commit has cleared it.
     */
    private fun edit(): SharedPreferences.Editor = editor ?: preferences.edit().also { editor = it }

    fun getString(key: String, defValue: String): String = preferences.getString(key, defValue) ?: defValue

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    fun getLong(key: String, defValue: Long): Long = preferences.getLong(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    fun contains(key: String): Boolean = preferences.contains(key)

    fun putString(key: String, value: String?) {
        edit().putString(key, value)
    }

    fun putInt(key: String, value: Int) {
        edit().putInt(key, value)
    }

    fun putLong(key: String, value: Long) {
        edit().putLong(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        edit().putBoolean(key, value)
    }

    fun save() {
        editor?.apply()
        editor = null
    }

    fun commit(): Boolean {
        // With no pending edits nothing is written and the result is true; the editor is dropped
        // either way, so the next put starts a fresh batch.
        val result = editor?.commit() ?: true
        editor = null
        return result
    }
}
