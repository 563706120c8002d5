/*
 * Pulls the expression that ends at a cursor index out of source text and splits it into its chain
 * of segments; splitChain calls extractExpression first and works only on the string it returns.
 */
package unnamed

import android.util.Log
import java.util.Stack

object ExpressionLexer {

    @JvmField
    val TAG = ExpressionLexer::class.java.simpleName

    fun extractExpression(index: Int, code: String): String {
        var i = index - 1
        while (true) {
            val end = when (code[i]) {
                ')' -> {  // try exclude function parameters
                    // only when nothing but whitespace lies between ')' and the next '.'
                    if (code.indexOf('.', i) == -1)
                        i
                    else if (!code.substring(i + 1, code.indexOf('.', i)).matches("\\s*".toRegex()))
                        i
                    else
                        findOpeningEncloser("()", i, code) - 1 // exclude parameters
                }
                ']' -> findOpeningEncloser("[]", i, code) - 1
                else -> i
            }
            val c = lastIndexOfRegexBefore(end + 1, "[^\\w\\.\\s]|\\A", code)
            // When the delimiter found is the character this pass started from, the expression is
            // the text after it up to and including index, with whitespace runs collapsed;
            // otherwise the next pass starts at that delimiter.
            if (c == i) {
                var exp = code.substring(c + 1, index + 1)
                        .replace("\\s+".toRegex(), " ").trim { it <= ' ' }
                if (!exp.startsWith("new ") && !exp.startsWith("this.") && !exp.startsWith("super."))
                    // Leading keyword matches, each with an optional trailing space, are stripped
                    // unless the expression starts with new, this. or super.
                    exp = exp.replaceFirst(("^(" + JavaKeywordSet.INSTANCE.keywords.joinToString("|") { it.pattern } + "\\b ?)+").toRegex(), "")
                Log.i(TAG, "Lexing $exp")
                return exp
            }
            i = c
        }
    }

    fun splitChain(index: Int, text: String): List<String> {
        val expression = extractExpression(index, text)
        // Turning '[' into '.[' makes each index access its own segment.
        val s = expression.replace("[", ".[")
        val parts = Stack<String>()
        var part = StringBuilder()
        var i = 0
        if (s.matches("new.*".toRegex())) {
            val endOfNew = s.indexOf(')') + 1
            parts.push(s.substring(0, endOfNew))
            i = endOfNew
        }
        while (i < s.length) {
            when (s[i]) {
                '.' -> {
                    // Segments are pushed only when a '.' follows them, so the text after the last
                    // dot is not in the result.
                    parts.push(part.toString())
                    part = StringBuilder()
                }
                '(' -> {
                    // Argument lists are copied whole, so dots inside them never split a segment.
                    val endBrace = findClosingEncloser("()", i, s)
                    if (endBrace == -1) {
                        part.append(s.substring(i))
                        return parts
                    }
                    part.append(s.substring(i, endBrace + 1))
                    i = endBrace
                }
                else -> part.append(s[i])
            }
            i++
        }
        return parts
    }
}
