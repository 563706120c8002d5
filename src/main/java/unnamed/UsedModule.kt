package unnamed

import com.daltalin.lang.java.index.JavaContext
import java.util.regex.Pattern

/**
 * Resolves a simple class name through the imports written in a source file.
 */
object UsedModule {
	/**
	 * The lazy +? leaves a trailing ".*" to group 2. "import java.util.*;" gives group 1
	 * "java.util".
	 */
	private val importPattern = Pattern.compile("import\\s+([\\w.]+?)(\\.\\*)?\\s*;")

	/**
	 * "List" with "import java.util.List;" gives "java.util.List", and with "import java.util.*;"
	 * gives it too when the context knows that class. Null when no import names it.
	 */
	fun resolve(context: JavaContext, source: String, simpleName: String): String? {
		val m = importPattern.matcher(source)
		val onDemand = ArrayList<String>()
		while (m.find()) {
			val name = m.group(1)
			if (m.group(2) != null) {
				onDemand.add(name)
			} else if (name.endsWith(".$simpleName")) {
				// A single-type import wins over every on-demand import, even one that came
				// earlier in the source.
				return name
			}
		}
		// On-demand imports are tried in source order. The first that the context knows wins.
		return onDemand.map { "$it.$simpleName" }.firstOrNull { context.hasClass(it) }
	}
}
