/*
 * Keeps each registered span with its start, end and flags, indexed by spanId in a map and held in
 * a priority-ordered list plus one ordered list per listed span type. Each SpanData registers
 * itself when constructed and unregisters on invalidate, so setSpanData and removeSpan make every
 * change through it. A SingletonSpan displaces any earlier span of the same class. While the lock
 * count is above zero, entries cannot be created, updated or invalidated, and one listener is told
 * of each change and removal.
 */
package com.daltalin.text

import com.daltalin.text.span.BlockSpan
import com.daltalin.text.span.CanvasSpan
import com.daltalin.text.span.InputFilter
import com.daltalin.text.span.KeyEventSpan
import com.daltalin.text.span.SingletonSpan
import com.daltalin.text.span.Span
import com.daltalin.text.span.SpanWatcher
import com.daltalin.text.span.TextWatcher
import com.daltalin.text.span.TouchEventSpan
import unnamed.InlineSpan
import unnamed.SpanEntry
import unnamed.TypedSpanDataSequence
import unnamed.TypedSpanSequence
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

class SpanRegistry {

    /**
     * Holds one span's range and flags; constructing it adds it to the map, the sorted list and
     * every matching type list, and invalidating it removes it from them again.
     */
    inner class SpanData internal constructor(
        private val span: Span,
        start: Int,
        end: Int,
        flags: Int,
        cause: Int
    ) : SpanEntry() {

        private var invalid = false
        private var flags = 0
        private var start = 0
        private var end = 0
        var timestamp: Long
            private set

        /**
         * These hold the values from before the last effective update and stay -1, -1 and 0 until
         * update changes something.
         */
        private var oldStart = -1
        private var oldEnd = -1
        private var oldFlags = 0

        private val uid: Int

        init {
            checkNotLocked()

            this.start = start
            this.end = end
            this.flags = flags

            uid = span.spanId
            timestamp = System.nanoTime()

            dataMap[span.spanId] = this

            insertSorted(this, spans)
            addToLists(this)

            // Before the new singleton is recorded, any other registered span of exactly the same
            // class is removed through removeSpan; a listed span without map data means the
            // structures disagree.
            if (span is SingletonSpan) {
                val oldSpan =
                    singletonSpans
                        .find { s -> s !== span && s.javaClass == span.javaClass }

                if (oldSpan != null) {

                    if (!hasData(oldSpan)) {
                        throwCorrupted()
                    }

                    removeSpan(oldSpan, cause)
                }

                singletonSpans.add(span)
            }

            listener?.onSpanDataChanged(this, cause)
        }

        fun checkValid() {
            if (invalid) {
                throw IllegalStateException("The span data is invalid.")
            }
        }

        override fun isInvalid() = invalid

        override fun getSpan() = checkValid().run { span }

        override fun getFlags() = checkValid().run { flags }

        override fun getStart() = checkValid().run { start }

        override fun getEnd() = checkValid().run { end }

        fun getOldStart() = checkValid().run {
            oldStart
        }

        fun getOldEnd() = checkValid().run {
            oldEnd
        }

        fun getOldFlags() = checkValid().run {
            oldFlags
        }

        override fun hashCode() = uid

        fun update(
            start: Int,
            end: Int,
            flags: Int,
            cause: Int = -1
        ) {
            checkNotLocked()
            checkValid()

            // Identical values return before anything is recorded, so the old values and timestamp
            // still describe the previous change.
            if (start == getStart() && end == getEnd() && flags == getFlags()) {
                return
            }

            oldStart = getStart()
            oldEnd = getEnd()
            oldFlags = getFlags()

            this.start = start
            this.end = end
            this.flags = flags

            // The top byte of the flags decides the ordering, so re-sort when it changes
            if (flags ushr 24 != getOldFlags() ushr 24) {
                // The entry is removed by identity from the full list and, through
                // removeFromCache, from each type list, then inserted again at its new priority.
                spans.removeAll { it === this }
                removeFromCache(getSpan())

                insertSorted(this, spans)
                addToLists(this)
            }

            timestamp = System.nanoTime()

            listener?.onSpanDataChanged(this, cause)
        }

        fun invalidate(cause: Int = -1) {
            checkNotLocked()

            // A second invalidate does nothing, but the lock check runs first, so it still throws
            // while locked.
            if (isInvalid()) {
                return
            }

            dataMap.remove(getSpan().spanId)
            spans.removeAll { it === this }
            removeFromCache(getSpan())

            if (getSpan() is SingletonSpan) {
                singletonSpans.removeAll { it === getSpan() }
            }

            // The values are read before invalid is set, because the getters throw afterwards and
            // the listener needs them.
            val span = getSpan()
            val start = getStart()
            val end = getEnd()
            val flags = getFlags()

            invalid = true
            timestamp = System.nanoTime()

            listener?.onSpanRemoved(span, start, end, flags, cause)
        }
    }

    class RegistryCorruptedException : RuntimeException("The registry is corrupted")

    /**
     * All entries, by descending priority, with equal priorities kept in insertion order.
     */
    private val spans = LinkedList<SpanData>()
    private val dataMap = HashMap<Int, SpanData>()
    private val singletonSpans = ArrayList<Span>()

    private var lockCount = 0

    private var listener: SpanRegistryListener? = null

    /**
     * Cached subsets of spans for these types, each sorted like spans; a span sits in every list
     * whose type it is an instance of. The map keeps insertion order, and listForType depends on
     * it.
     */
    private val listsByType = mutableMapOf<Class<*>, LinkedList<SpanData>>().apply {
        put(SpanWatcher::class.java, LinkedList())
        put(TextWatcher::class.java, LinkedList())
        put(InputFilter::class.java, LinkedList())
        put(SingletonSpan::class.java, LinkedList())
        put(BlockSpan::class.java, LinkedList())
        put(InlineSpan::class.java, LinkedList())
        put(CanvasSpan::class.java, LinkedList())
        put(TouchEventSpan::class.java, LinkedList())
        put(KeyEventSpan::class.java, LinkedList())
    }

    fun size() = dataMap.size

    fun lock() {
        lockCount++
    }

    fun unlock() {
        if (!isLocked()) {
            throw IllegalStateException("Not locked")
        }

        lockCount--
    }

    fun isLocked() = lockCount != 0

    fun throwCorrupted(): Nothing {
        throw RegistryCorruptedException()
    }

    fun checkNotLocked() = run {
        if (isLocked()) {
            throw IllegalStateException("The registry is locked")
        }
    }

    fun findSpanData(span: Span) =
        dataMap[span.spanId]

    fun hasData(span: Span) =
        dataMap.containsKey(span.spanId)

    fun getStart(span: Span) =
        findSpanData(span)?.getStart() ?: -1

    fun getEnd(span: Span) =
        findSpanData(span)?.getEnd() ?: -1

    fun getFlags(span: Span) =
        findSpanData(span)?.getFlags() ?: 0

    /**
     * Returns the list of the first registered supertype, unfiltered, so a subtype of BlockSpan
     * yields every BlockSpan; a type with no listed supertype gets the full list.
     */
    fun iterateByType(type: Class<*>) =
        listForType(type)?.iterator() ?: spans.iterator()

    /**
     * Unlike iterateByType, every type other than Any and Span is filtered by instance check,
     * whether its spans come from its own list, a supertype's list or the full list, so only
     * matching spans are returned.
     */
    fun iterateSpanData(type: Class<*>): Iterator<SpanData> =
        if (type == Any::class.java || type == Span::class.java) {
            spans.iterator()
        } else {
            ((listForType(type)?.asSequence() ?: spans.asSequence())
                .filter(TypePredicate(type)).iterator()
                    )
        }

    // Keeps the list ordered by descending priority, dropping invalid entries on the way
    private fun insertSorted(span: SpanData, list: MutableList<SpanData>) {

        val key = span.getPriority()

        // Scanning from the tail, the new entry goes right after the last element whose priority
        // is at or above key, so it follows equal priorities: [9,5,5,2] with key 5 becomes
        // [9,5,5,new,2]. Only the invalid elements passed over are dropped.
        val iterator = list.listIterator(list.size)

        while (iterator.hasPrevious()) {
            val element = iterator.previous()

            if (element.isInvalid()) {
                iterator.remove()
            } else if (element.getPriority() >= key) {

                // next() returns the element just seen and moves the cursor past it, so add puts
                // the entry after it.
                iterator.next()
                iterator.add(span)

                return
            }
        }

        iterator.add(span)
    }

    private fun addToLists(span: SpanData) =
        listsByType.forEach { (type, list) ->
            if (type.isInstance(span.getSpan())) {

                insertSorted(span, list)
            }
        }

    /**
     * Picks the first list, in map order, whose key is type itself or one of its supertypes; a
     * type that implements several listed interfaces gets only the first one's list.
     */
    private fun <T> listForType(type: Class<T>): LinkedList<SpanData>? {
        listsByType.forEach { (key, list) ->
            if (key.isAssignableFrom(type)) {
                return list
            }
        }

        return null
    }

    /**
     * Removes by identity from each type list the span belongs to; the full list and the map stay
     * unchanged.
     */
    fun removeFromCache(span: Span) =
        listsByType.forEach { (type, list) ->
            if (type.isInstance(span)) {

                list.removeAll { it.getSpan() === span }
            }
        }

    /**
     * Keeps entries that overlap start..end, where one start lies inside the other half-open range
     * or the starts or ends coincide; 5..8 and 8..10 only touch and are excluded.
     */
    fun getSpanData(
        start: Int,
        end: Int,
        type: Class<*>
    ) =
        TypedSpanDataSequence(this, type)
            .filter { d ->
                val dstart = d.getStart()
                val dend = d.getEnd()

                (start <= dstart && end > dstart) ||
                        (dstart <= start && dend > start) ||
                        dstart == start || dend == end
            }.filter {
                type == Any::class.java || type == Span::class.java || type.isInstance(it.getSpan())
            }

    fun <T> getSpans(type: Class<out T>): Sequence<T> =
        dataSequence(type)
            .map { it.getSpan() as T }

    fun dataSequence(type: Class<*>): Sequence<SpanData> =
        TypedSpanSequence(this, type)

    fun setSpanData(span: Span, start: Int, end: Int, flags: Int, cause: Int = -1) {
        val data = dataMap[span.spanId]

        var oldStart = -1
        var oldEnd = -1
        var oldFlags = 0

        if (data != null && !data.isInvalid()) {
            oldStart = data.getStart()
            oldEnd = data.getEnd()
            oldFlags = data.getFlags()
        }

        // An unregistered span starts from -1, -1 and 0, so a call with exactly those values
        // registers nothing.
        if (start == oldStart && end == oldEnd && flags == oldFlags) {
            return
        }

        // update returns Unit, so the constructor runs only when there is no data, and it
        // registers itself.
        data?.update(start, end, flags, cause)
            ?: SpanData(span, start, end, flags, cause)
    }

    fun removeSpan(span: Span, cause: Int = -1) {
        dataMap[span.spanId]?.invalidate(cause)
    }

    fun setListener(l: SpanRegistryListener) {
        listener = l
    }

    interface SpanRegistryListener {
        fun onSpanDataChanged(data: SpanData, cause: Int)
        fun onSpanRemoved(span: Span, start: Int, end: Int, flags: Int, cause: Int)
    }
}
