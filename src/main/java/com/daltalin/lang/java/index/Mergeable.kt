package com.daltalin.lang.java.index

/**
 * A node that takes over state from the node it replaces when re-added to a parent.
 */
interface Mergeable {
	/**
	 * [old] is the node being replaced; this node stays.
	 */
	fun merge(old: JavaNode)
}
