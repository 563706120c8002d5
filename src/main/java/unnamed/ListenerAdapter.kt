package unnamed

import com.daltalin.lang.java.index.JavaType
import com.daltalin.lang.java.index.TypeSignatureVisitor

/**
 * Lets a Kotlin function serve as a type listener.
 */
class ListenerAdapter(private val listener: (JavaType) -> Unit) : TypeSignatureVisitor.OnTypeVisitedListener {
	/**
	 * Each visited type goes straight to listener; nothing is stored.
	 */
	override fun onTypeVisited(type: JavaType) = listener(type)
}
