/*
 * Suggests values for the property named between the start of the current line and its colon,
 * matched in lowercase against getValues(). When any matching value has "color" in its name, the
 * list is cut down to those values and getColors() is appended.
 */
package unnamed

import android.text.Editable
import com.daltalin.lang.Completion
import unnamed.IdentifierCharsKt.indexOfIdentifier
import unnamed.IdentifierCharsKt.indexOfWhitespace

object ColorCompletionProvider : EditorCompletionEngine.CompletionProvider() {

    override fun provideCompletions(at: Int, text: Editable): List<Completion> {
        val delim = lastIndexOfChar('\n', at, text)
        val endPoint = indexOfChar(':', delim, text)
        val item = text.subSequence(delim, endPoint).trim().toString().lowercase()

        val matchingValues = getValues().filter {
            it.property.name == item
        }
        val out = matchingValues.map { it as Completion }.toMutableList()
        val colorProp = out.find{
            it.name.contains("color")
        }
        if (colorProp != null) {
            out.retainAll{
                it.name.contains("color")
            }
            out.addAll(getColors())
        }
        return out
    }

    override fun isApplicable(at: Int, text: Editable): Boolean {
        val ws = indexOfWhitespace(at, text)
        val ident = indexOfIdentifier(ws - 1, text)
        if (ws == -1 || ident == -1) return false
        // Applies only when the found character is ':' and the character at the index from
        // indexOfIdentifier is '{' or ';'.
        return text[ws] == ':' && text[ident] in "{;"
    }
}
