package unnamed

/**
 * "a.b.c" gives "c"; a name without a dot is returned whole.
 */
fun afterLastDot(name: String): String = name.substring(name.lastIndexOf('.') + 1)

/**
 * "a.b.c" gives "a.b"; a name without a dot gives "".
 */
fun beforeLastDot(name: String): String = if (name.contains('.')) name.substring(0, name.lastIndexOf('.')) else ""

/**
 * The number of arguments in a parenthesised list: "(a, f(b, c))" gives 2 and "()" gives 0.
 */
fun countParams(list: String): Int {
	// A list with no ')' throws StringIndexOutOfBoundsException. A blank inside, as in "( )",
	// counts as 0.
	val inner = list.substring(list.indexOf('(') + 1, list.lastIndexOf(')'))
	return if (inner.isBlank()) 0 else countArguments(inner) + 1
}
