package unnamed

import com.daltalin.text.Editable
import com.daltalin.text.Numbering
import com.daltalin.text.Spanned

/**
 * Keeps the index and marker of a list item; when an item of its list changes, the item's
 * marker may change, so the text is laid out again.
 */
class IndentCache(private val numbering: Numbering, private val indexOf: (Spanned) -> Int) {
    /**
     * -1 means unknown, so the next change always lays the text out again.
     */
    private var lastIndex = -1

    /** The marker of the item at its current index. */
    fun marker(text: Spanned, startsFrom: Int): CharSequence = numbering.format(startsFrom + indexOf(text))

    fun onItemChanged(text: Editable, position: Int) {
        // Index 2 with startsFrom 1 gives marker 3. The text is laid out again only when the index
        // differs from last time.
        val index = indexOf(text)
        if (index != lastIndex) {
            lastIndex = index
            relayout(text)
        }
    }

    fun onItemRemoved(text: Editable) {
        lastIndex = -1
        relayout(text)
    }

    private fun relayout(text: Editable) {
        RenderingLookup.getEngine(text)?.let {
            it.invalidateRoot()
            it.postLayout()
        }
    }
}
