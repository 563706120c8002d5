package com.daltalin.lang.java.index

/**
 * A package node of an index tree; its children are subpackages and classes.
 */
open class JavaPackage(context: JavaContext) : JavaNode(context)
