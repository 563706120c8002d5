/*
 * Suggests properties for items being listed: the item names written before the cursor are looked
 * up in CompletionSource.allItems(), and only properties shared by every found item are returned,
 * followed by getProperties(). Names come either from the single word before a '[' or from the
 * comma- or space-separated entries after a '{'.
 */
package unnamed

import android.text.Editable
import com.daltalin.lang.Completion
import unnamed.IdentifierCharsKt.getIdentifierChar
import unnamed.IdentifierCharsKt.indexOfWhitespace

object ArrayCompletionProvider : EditorCompletionEngine.CompletionProvider() {
    override fun provideCompletions(at: Int, text: Editable): List<Completion> {
        val names = parseItemNames(at, text)
        // Names with no matching item are dropped, and a repeated name adds the same list again,
        // which leaves the intersection unchanged.
        val propertyLists = names.mapNotNull { name ->
            CompletionSource.allItems().find { it.name == name }
        }.map {
            it.properties as List<Completion>
        }

        val out: List<Completion> = if (propertyLists.isEmpty()) {
            emptyList()
        } else {
            // Only shared properties survive, e.g. [x, y, z] and [y, z, w] reduce to [y, z].
            propertyLists.reduce { acc, next -> (acc intersect next).toList() }
        }
        return out + getProperties()
    }

    override fun isApplicable(at: Int, text: Editable): Boolean {
        if (at == NO_POSITION) return false
        if (!matches(text[at], Regex("\\s"))) return false
        val triggerIndex = indexOfWhitespace(at, text)
        // A result of -1 from indexOfWhitespace is treated as applicable.
        if (triggerIndex == -1) return true
        return when (text[triggerIndex]) {
            ';' -> getIdentifierChar(triggerIndex - 1, text) != '@'
            in "[{" -> true
            else -> false
        }
    }

    private fun parseItemNames(at: Int, text: Editable): List<String> {
        try {
            val lastBracket = lastIndexOfSkipping(Regex("\\["), at, text, Regex("\\s"))
            if (lastBracket != -1) {
                val commaIndex = lastIndexOfSkipping(
                    Regex("[,\\n]"),
                    lastBracket - 1,
                    text,
                    Regex("[\\w\\s]")
                )
                // The name runs from just after the comma or newline, or from the start of the
                // text, up to the bracket; e.g. "a, box [" yields "box".
                val start = if (commaIndex == -1) 0 else commaIndex + 1
                return listOf(text.subSequence(start, lastBracket).trim().toString())
            } else {
                val lastBrace = lastIndexOfSkipping(Regex("[{}]"), at, text, Regex("[^{}]"))
                // The nearest brace must be an opening one; any exception while indexing falls to
                // the catch below.
                if (text[lastBrace] != '{') return emptyList()
                val openBrace = lastIndexOfSkipping(Regex("\\}"), lastBrace - 1, text, Regex("[^{}]"))
                val start = if (openBrace == -1) 0 else openBrace + 1
                val items = text.subSequence(start, lastBrace).split(Regex(",|\\s+"))
                    .filter { !it.isBlank() }
                items.map { it.trim() }
                return items.mapNotNull {
                    when {
                        it.startsWith('[') -> null
                        // An entry written as "name:value" contributes only its part before the
                        // colon, and entries starting with '[' are skipped.
                        it.contains(":") -> it.substring(0, it.indexOf(':'))
                        else -> it
                    }
                }
            }
        } catch (e: Exception) {
            return emptyList()
        }

    }
}
