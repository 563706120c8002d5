package com.daltalin.lang.java.index

/**
 * One import of a source file, e.g. "java.util.List" or "java.util.*".
 */
data class JavaImport(val name: String)
