/*
 * Suggests completions while the cursor is inside an open markup tag. The word after the nearest
 * '<' names the tag, whose own completions are used first, with CompletionSource's defaults for
 * unknown tags.
 */
package unnamed

import android.text.Editable
import com.daltalin.lang.Completion
import java.util.Locale

object TagCompletionProvider : EditorCompletionEngine.CompletionProvider() {
    override fun provideCompletions(
        cursorPos: Int,
        text: Editable
    ): List<Completion> {
        val start = lastIndexOfSkipping("<".toRegex(), cursorPos - 1, text, "[^>]".toRegex())
        if (start == -1) return listOf()

        // The tag name runs from after '<' up to the first non-word character and is lowercased,
        // so <DIV and <div match the same entry.
        val tagName = text.substring(start + 1, indexOfRegex("[^\\w]".toRegex(), start + 1, text)).lowercase(Locale.getDefault())
        if (tagName.isEmpty()) return listOf()

        val tagCompletions = CompletionSource.tags().firstOrNull { it.name == tagName }?.completions()
        if (tagCompletions != null) return tagCompletions

        return CompletionSource.defaultCompletions()
    }

    override fun isApplicable(i: Int, text: Editable): Boolean {
        if (i == NO_POSITION) return false

        // The character at the position must be whitespace
        if (!text[i].isWhitespace()) return false

        val tagOpenIndex = text.lastIndexOf('<', i)
        if (tagOpenIndex == -1) return false

        var j = tagOpenIndex
        while (j in tagOpenIndex until i) {
            when (text[j]) {
                // Skip quoted values so a '>' inside them does not close the tag
                '"' -> j = findEndOfDoubleQuote(j, text)
                '\'' -> j = findEndOfSingleQuote(j, text)
                '>' -> return false
            }
            j++
        }

        // True only when the scan reached i without meeting '>'. A quoted value that carries the
        // scan past i gives false.
        return j <= i
    }
}
