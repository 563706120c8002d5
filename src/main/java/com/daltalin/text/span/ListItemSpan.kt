/*
 * Marks one list item and draws its number in the line indent, working out that number from the
 * other items that share its listId. Each item adds its SpanData on attach to a per-text map in
 * the span store, keyed by listId. Detach prunes removed entries and drops the listId entry once
 * it is empty. For Editable text, attach, detach and non-initial range changes also notify the
 * IndentCache updater. Drawing formats startsFrom plus getIndex with the format's numbering.
 */
package com.daltalin.text.span

import android.graphics.Canvas
import com.daltalin.text.Bidi
import com.daltalin.text.Editable
import com.daltalin.text.ListFormat
import com.daltalin.text.Spannable
import com.daltalin.text.Spanned
import java.util.LinkedList
import unnamed.KindSpan
import unnamed.IndentCache
import unnamed.PaintProvider
import unnamed.SpanData
import unnamed.SpanStoreProvider
import unnamed.TextBuffer
import unnamed.drawText

class ListItemSpan: KindSpan(), IndentDrawSpan {

    companion object {
        /**
         * Span-store key for the map from listId to item SpanData lists, shared by every item
         * attached to the same text.
         */
        private const val LIST_ITEM_MAP = "com.daltalin.text.key.list_item_map"
    }


    var updater: IndentCache? = null

    var format: ListFormat? = null
    /**
     * Items with equal listId share one list and count one another.
     */
    var listId: Int = 0

    /**
     * Picks the other item with the largest start among those starting before this one, at 0, or
     * ending exactly at this start, then adds 1 to that item's own index. Example: items at 0, 10
     * and 20 give the item at 20 the index 2 through the item at 10. Returns 0 when no item
     * qualifies.
     */
    fun getIndex(text: Spanned): Int {
        val start = text.getSpanStart(this)
        val items = getListItems(text)
        val nearestItem = items
            .asSequence()
            .filter {
                if (it.span === this) return@filter false
                val s = it.start
                val e = it.end
                //Here we find the nearest entry so that we know which index we are at
                s >= 0 && start > s || (s <= 0 && e > 0) || s == 0 || e == start
            }
            .fold(null) { acc: SpanData?, entry: SpanData ->
                val s = acc?.start ?: return@fold entry
                val e = entry.start
                (if (s < e) entry else acc)
            }?.span as ListItemSpan? ?: return 0

        return nearestItem.getIndex(text) + 1
    }

    fun getListItems(spanned: Spanned): List<SpanData> {
        // Yields an empty list when the text has no store, no map or no entry for this listId.
        val map = SpanStoreProvider.getStoreOrNull(spanned)?.get(LIST_ITEM_MAP) as Map<Int, List<SpanData>>? ?: return emptyList()
        return map[listId] ?: emptyList()
    }

    /**
     * Equality is identity, so each item is a distinct key and hashCode matches equals.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun hashCode() = System.identityHashCode(this)

    override fun toString() = "List item[$format]"

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): ListItemSpan {
        return (super.clone() as ListItemSpan).apply {
            // The copy gets its own IndentCache whose callback calls getIndex on the copy; format
            // must be non-null here.
            updater = IndentCache(format!!.numbering) {
                getIndex(it)
            }
        }
    }

    fun getOrCreateListItems(spannable: Spannable): MutableList<SpanData> {
        val map = (SpanStoreProvider.getSpanStore(spannable).get(LIST_ITEM_MAP) as MutableMap<Int, MutableList<SpanData>>?) ?: run {
            HashMap<Int, MutableList<SpanData>>().also {
                SpanStoreProvider.getSpanStore(spannable).put(LIST_ITEM_MAP, it)
            }
        }

        // A list is created lazily the first time an item with this listId attaches.
        return map.getOrPut(listId) { LinkedList() }
    }

    fun removeListItems(spannable: Spannable) {
        // Throws if the map or the listId entry is missing, or if entries remain; onDetached calls
        // this only after pruning leaves the list empty.
        val map = SpanStoreProvider.getSpanStore(spannable).get(LIST_ITEM_MAP) as MutableMap<Int, MutableList<SpanData>>
        val emptyMap = map.remove(listId) ?: error("No list items found")
        if (emptyMap.isNotEmpty())
            error("The list items must be empty when removing it")
    }

    override fun onAttached(text: Spannable, entryStart: Int, entryEnd: Int, flags: Int, isInitial: Boolean) {
        super.onAttached(text, entryStart, entryEnd, flags, isInitial)

        val items = getOrCreateListItems(text)
        // Requires the text to already hold SpanData for this span.
        items.add(text.getSpanFor(this)!!)

        // Non-editable text only registers the item; the updater is told of its start only for
        // Editable.
        if (text !is Editable) return
        updater!!.onItemChanged(text, entryStart)
    }

    override fun onDetached(text: Spannable, entryStart: Int, entryEnd: Int, flags: Int, isFinalRemoval: Boolean) {
        super.onDetached(text, entryStart, entryEnd, flags, isFinalRemoval)

        val items = getOrCreateListItems(text)
        // Prunes every entry flagged removed, not just this span's.
        items.removeAll { it.isRemoved }

        if (items.isEmpty()) {
            removeListItems(text)
        }

        if (text !is Editable) return
        updater!!.onItemRemoved(text)
    }

    override fun onRangeChanged(
        text: Spannable, beforeInsert: Int, beforeInsertEnd: Int, afterInsertLen: Int, insertionStart: Int,
        afterInsertEnd: Int,
        afterInsertLen2: Int,
        isInitial: Boolean
    ) {
        super.onRangeChanged(
            text,
            beforeInsert,
            beforeInsertEnd,
            afterInsertLen,
            insertionStart,
            afterInsertEnd,
            afterInsertLen2,
            isInitial
        )
        // Initial range updates skip the updater.
        if (isInitial) return
        if (text !is Editable) return
        updater!!.onItemChanged(text, insertionStart)
    }

    override fun drawIndent(
        context: PaintProvider,
        text: Spannable,
        flags: Int,
        lineStart: Int,
        canvas: Canvas,
        lineBaseline: Float,
        lineEnd: Float,
        lineRight: Float,
        x: Float,
        indentWidth: Float,
        layout: Float,
        indentStart: Float
    ) {
        val index = getIndex(text)
        // With startsFrom 1 and index 2, numbering formats 3.
        val itemText = TextBuffer(format!!.numbering.format(format!!.startsFrom + index))
        val itemTextBidi = Bidi(itemText)

        // The label is drawn from indentStart on the line baseline, using its own Bidi run.
        drawText(context, itemText, 0, itemText.length, itemTextBidi, canvas, lineBaseline, indentStart)
    }

    override fun getKind() = 101
}
