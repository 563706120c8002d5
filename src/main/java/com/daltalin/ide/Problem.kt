package com.daltalin.ide

import android.net.Uri
import java.io.File
import java.io.Serializable

/**
 * A problem an analyser found in a source: its kind, message and 0-based line. The source is a
 * File or a Uri's text (a Uri is not Serializable, and the editor window keeps its problems).
 */
class Problem private constructor(val type: Type, val message: String, val source: Any, val line: Int) : Serializable {

    constructor(type: Type, message: String, source: File, line: Int) : this(type, message, source as Any, line)

    /**
     * Stored as its string so the problem stays Serializable.
     */
    constructor(type: Type, message: String, source: Uri, line: Int) : this(type, message, source.toString() as Any, line)

    /**
     * The line is shown 1-based, e.g. a stored 4 prints as ":5".
     */
    override fun toString(): String = "$type: $message ($source:${line + 1})"

    enum class Type {
        ERROR, WARNING, TODO
    }
}
