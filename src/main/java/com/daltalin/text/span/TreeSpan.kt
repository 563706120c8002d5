/*
 * Keeps a tree of nodes that mirrors how spans of one chosen type nest inside a text, with line
 * nodes filling the stretches that no child span covers. Span and text callbacks mark the nodes
 * they touch with setAttached(true), which queues them in dirtyNodes. flushDirtyNodes then
 * detaches and reconciles the queued nodes in rounds, and each reconcile rebuilds a child list in
 * place through one list iterator, reusing span and line nodes where it can. Registered
 * TreeWatchers hear of range and parent changes, and of each span or text event for the nodes
 * whose ranges meet it. onAttached must run first, because nodes read the text; the edit bounds
 * set in beforeTextChanged and onTextChanged steer how line nodes are reused.
 */
package com.daltalin.text.span

import com.daltalin.text.Editable
import com.daltalin.text.Spannable
import com.daltalin.text.Spanned
import unnamed.NodeList
import unnamed.PlaceholderSpan
import unnamed.findParentSpan
import unnamed.getChildIntervals
import unnamed.splitAtStops
import unnamed.SpanComparator
import unnamed.SpanEntry
import unnamed.LineOffsetsKt.checkRange as ensureLineRange
import unnamed.LineOffsetsKt.findLineEnd as lineEnd
import unnamed.LineOffsetsKt.findLineStart as lineStart
import java.util.HashMap
import java.util.LinkedList

/**
 * onAttached allows only one instance per span type in a text, and getOrCreate finds that instance
 * or installs a new one.
 */
class TreeSpan<T>(type: Class<T>) : Span(), SpanWatcher,
    TextWatcher, NoCopySpan {
    /**
     * Only spans that are instances of this class become SpanNodes. Spans of other types skip the
     * tree update and only reach the watchers.
     */
    private val spanType: Class<T> = type

    override fun getKind(): Int = 0xC8000007.toInt()

    /**
     * A span of the tree's type loses its node. Every node whose range meets the removed range is
     * then queued, and reconciling those nodes places the removed node's children again.
     */
    override fun onSpanRemoved(
        text: Spannable,
        span: Span,
        start: Int,
        end: Int,
        flags: Int,
        textChange: Boolean
    ) {
        if (spanType.isInstance(span)) {
            // A span of the type with no node returns here, so watchers are not told about it.
            val target = spanMap.remove(span.spanId) ?: return
            target.children.clear()
            target.parent?.children?.remove(target)

            forEachNode { node ->
                val nodeStart = node.start
                val nodeEnd = node.end

                // Overlap test, with the equality clauses catching empty ranges. Example: removing
                // [5,10) matches node [3,6] through 3<=5 and 6>5. It does not match node [10,12],
                // because 10>10 fails and neither bound is equal.
                if (start <= nodeStart && end > nodeStart
                    || nodeStart <= start && nodeEnd > start
                    || nodeStart == start
                    || nodeEnd == end
                ) {
                    node.setAttached(true)
                }
            }

            // During an edit, flushing waits for onTextChanged, which first updates the root range
            // and the change bounds.
            if (!textChanging) {
                flushDirtyNodes()
            }
        }

        // The walk runs after any flush so that watchers see the rebuilt tree. It runs for spans
        // of any type.
        traverse { node ->
            val nodeStart = node.start
            val nodeEnd = node.end

            if (start <= nodeStart && end > nodeStart
                || nodeStart <= start && nodeEnd > start
                || nodeStart == start
                || nodeEnd == end
            ) {
                watchers.forEach { watcher ->
                    watcher.onSpanRemoved(node, span, start, end, flags, textChange)
                }
            }
        }
    }

    /**
     * No node is created here. Reconciling the queued nodes that meet the new range creates one
     * through reconcileSpanRun.
     */
    override fun onSpanAdded(text: Spannable, span: Span, start: Int, end: Int, flags: Int, textChange: Boolean) {
        if (spanType.isInstance(span)) {
            forEachNode { node ->
                val nodeStart = node.start
                val nodeEnd = node.end

                if (start <= nodeStart && end > nodeStart
                    || nodeStart <= start && nodeEnd > start
                    || nodeStart == start
                    || nodeEnd == end
                ) {
                    node.setAttached(true)
                }
            }

            if (!textChanging) {
                flushDirtyNodes()
            }
        }

        traverse { node ->
            val nodeStart = node.start
            val nodeEnd = node.end

            if (start <= nodeStart && end > nodeStart
                || nodeStart <= start && nodeEnd > start
                || nodeStart == start
                || nodeEnd == end
            ) {
                watchers.forEach { watcher ->
                    watcher.onSpanAdded(node, span, start, end, flags, textChange)
                }
            }
        }
    }

    /**
     * A moved span of the tree's type queues the nodes that meet either its old range or its new
     * one, because the span leaves one place and enters another.
     */
    override fun onSpanChanged(
        text: Spannable,
        span: Span,
        oldStart: Int,
        oldEnd: Int,
        oldFlags: Int,
        newStart: Int,
        newEnd: Int,
        newFlags: Int,
        textChange: Boolean
    ) {
        if (spanType.isInstance(span)) {
            forEachNode { node ->
                val nodeStart = node.start
                val nodeEnd = node.end

                if (oldStart <= nodeStart && oldEnd > nodeStart
                    || nodeStart <= oldStart && nodeEnd > oldStart
                    || nodeStart == oldStart
                    || nodeEnd == oldEnd
                    || newStart <= nodeStart && newEnd > nodeStart
                    || nodeStart <= newStart && nodeEnd > newStart
                    || nodeStart == newStart
                    || nodeEnd == newEnd
                ) {
                    node.setAttached(true)
                }
            }

            // The span must already have a node, or the !! throws NullPointerException.
            val target = spanMap[span.spanId]!!
            target.setRange(newStart, newEnd)

            // The nearest enclosing span of the type decides the new parent. A null result means
            // the root.
            val parentSpan = findParentSpan(text, span as Any, spanType as Class<Any>) as Span?
            val newParent: TreeNode = if (parentSpan == null) {
                rootNode
            } else {
                spanMap[parentSpan.spanId]!!
            }

            // On a parent change, the node leaves its old list so that reconciling the new parent
            // can add it there. With the same parent, it stays, and only its range was updated.
            if (target.parent !== newParent) {
                target.parent?.children?.remove(target)
            }

            if (!textChanging) {
                flushDirtyNodes()
            }
        }

        traverse { node ->
            val nodeStart = node.start
            val nodeEnd = node.end

            if (oldStart <= nodeStart && oldEnd > nodeStart
                || nodeStart <= oldStart && nodeEnd > oldStart
                || nodeStart == oldStart
                || nodeEnd == oldEnd
                || newStart <= nodeStart && newEnd > nodeStart
                || nodeStart <= newStart && nodeEnd > newStart
                || nodeStart == newStart
                || nodeEnd == newEnd
            ) {
                watchers.forEach { watcher ->
                    watcher.onSpanChanged(node, span, oldStart, oldEnd, oldFlags,
                        newStart, newEnd, newFlags, textChange)
                }
            }
        }
    }

    /**
     * Set in onAttached. SpanNodeImpl reads it during construction, so no span node may be built
     * before attachment.
     */
    private lateinit var text: Spanned
    /**
     * Maps span id to node. Entries are added when a node gains a parent and dropped when it loses
     * one after its entry was removed.
     */
    private val spanMap = HashMap<Int, SpanNodeImpl>()
    /**
     * Holds the nodes waiting for reconcile. Each new TreeNode adds itself from its init block,
     * and setAttached(true) adds a node again.
     */
    private val dirtyNodes = LinkedList<TreeNode>()
    private val watchers = ArrayList<TreeWatcher>()
    /**
     * Must stay declared after dirtyNodes, because TreeNode's init block adds the root to that
     * list during construction. Its range stays unset until onAttached.
     */
    private val rootNode = RootNodeImpl()

    /**
     * Guards onAttached against a second use of this instance.
     */
    private var attached = false

    /**
     * The change fields are valid only inside onTextChanged and hold -1 or 0 otherwise. Example:
     * replacing 3 chars at 10 with 5 gives changeStart 10, changeEnd 15, changeOldEnd 13 and
     * lengthDelta 2.
     */
    private var changeStart = -1
    private var changeEnd = -1
    private var changeOldEnd = -1
    private var lastBefore = 0
    private var lastCount = 0
    private var lengthDelta = 0
    /**
     * True from beforeTextChanged until the end of onTextChanged. It defers flushing and puts
     * checkLineNode into its edit-aware branch.
     */
    private var textChanging = false

    /**
     * Walks the tree in pre-order from the root, visiting each parent before its children.
     */
    fun traverse(traverser: (Node) -> Unit) {
        forEachNode(traverser)
    }

    /**
     * Recursion depth equals the depth of the tree.
     */
    private fun visitSubtree(node: TreeNode, function: (TreeNode) -> Unit) {
        function(node)

        node.children.forEach { child ->
            visitSubtree(child, function)
        }
    }

    /**
     * Covers [0, text.length]. Its children are built from the spans of the type that no other
     * span of the type encloses.
     */
    private inner class RootNodeImpl : TreeNode(), RootNode {
        override fun toString(): String {
            return "R[$start, $end]"
        }

        /**
         * The root can never sit in a child list, because setParent ends here and throws.
         */
        override fun onParentChanged(oldParent: TreeNode?, newParent: TreeNode?) {
            throw UnsupportedOperationException("Root nodes can't have parents set")
        }

        override fun reconcile() {
            reconcileChildren(this)
        }
    }

    /**
     * The node's range comes from the text's entry for its span. The span must be in the text when
     * the node is built, or the !! throws.
     */
    private inner class SpanNodeImpl(override val span: Span) : TreeNode(), SpanNode {
        override fun toString(): String {
            return "S[$span, $start, $end]"
        }

        private val entry = text.getSpanFor(span)!!

        init {
            setRange(entry.start, entry.end)
        }

        /**
         * Any placement under a parent registers the node. A node taken out of a list stays
         * registered unless its span was removed from the text, so reconcileSpanRun can still find
         * it and move it.
         */
        override fun onParentChanged(oldParent: TreeNode?, newParent: TreeNode?) {
            if (parent != null) {
                spanMap[span.spanId] = this
            } else if (entry.isRemoved) {
                spanMap.remove(span.spanId)
            }
        }

        override fun reconcile() {
            reconcileChildren(this)
        }

        fun entry() = entry
    }

    /**
     * A leaf covering one line, or the part of one line, inside a gap between child spans.
     */
    private inner class LineNodeImpl(start: Int, end: Int) : TreeNode(), LineNode {
        override fun toString(): String {
            return "L[$start, $end]"
        }

        init {
            setRange(start, end)
        }

        /**
         * Line nodes have no children, so flushing one only clears its flag.
         */
        override fun reconcile() {}
    }

    /**
     * Keeps each node's parent pointer in step with the list that holds it.
     */
    private inner class ChildList(
        private val owner: TreeNode
    ) : NodeList<TreeNode>() {
        override fun onBeforeAdd(element: TreeNode) {
            super.onBeforeAdd(element)

            // Take the node away from its previous parent first
            element.parent?.let { parent ->
                parent.children.remove(element)
                // The old parent is queued so that it reconciles without the node. The removal
                // above is required, because setParent throws when a node that already has a
                // parent gets a new one.
                parent.setAttached(true)
            }
        }

        /**
         * Clearing the parent fires onChildRemoved and may drop a span node from spanMap.
         */
        override fun onRemoved(element: TreeNode) {
            element.setParent(null)
        }

        override fun onAdded(element: TreeNode) {
            super.onAdded(element)

            element.setParent(owner)
        }
    }

    /**
     * The attached flag is true while the node waits for reconcile. It starts true, and detach
     * clears it.
     */
    private abstract inner class TreeNode : NodeList.Node<TreeNode>(), Node {
        open fun onParentChanged(oldParent: TreeNode?, newParent: TreeNode?) {}

        private var parentNode: TreeNode? = null

        private var startIndex = -1
        private var endIndex = -1

        /**
         * Free storage for watchers. Nothing here reads or writes it.
         */
        final override val data = HashMap<String, Any>()

        private var attached = true

        /**
         * Every new node starts queued, so the next flush round reconciles it.
         */
        init {
            dirtyNodes.add(this)
        }

        final override val children = ChildList(this)

        /**
         * -1 means unset. Reading start or end before setRange throws, and this applies to the
         * root before onAttached.
         */
        final override val start: Int
            get() {
                if (startIndex == -1) {
                    throw IllegalStateException("The starting point hasn't been set")
                }
                return startIndex
            }

        final override val end: Int
            get() {
                if (endIndex == -1) {
                    throw IllegalStateException("The ending point hasn't been set")
                }
                return endIndex
            }

        val parent: TreeNode?
            get() = parentNode

        override val nextSibling: Node?
            get() = next
        override val previousSibling: Node?
            get() = prev

        /**
         * Equality is identity, so two nodes with the same range are still distinct in lists and
         * in dirtyNodes.
         */
        final override fun equals(other: Any?): Boolean {
            return this === other
        }

        abstract fun reconcile()

        final override fun hashCode(): Int {
            return super.hashCode()
        }

        fun isAttached(): Boolean {
            return attached
        }

        /**
         * The flag is cleared before reconcile, so any setAttached(true) made during reconcile
         * queues the node for the next round.
         */
        fun detach() {
            setAttached(false)

            reconcile()
        }

        /**
         * A node is queued only on a false-to-true change, so it appears at most once in
         * dirtyNodes.
         */
        fun setAttached(attached: Boolean) {
            if (this.attached != attached) {
                this.attached = attached

                if (attached) {
                    dirtyNodes.add(this)
                }
            }
        }

        /**
         * A node moves between parents only through null in between, which ChildList.onBeforeAdd
         * provides. A call with the same parent returns without telling the watchers.
         */
        fun setParent(newParent: TreeNode?) {
            if (parentNode != null && newParent != null) {
                throw IllegalStateException("Remove the node from its parent first")
            }

            val oldParent = parentNode
            if (oldParent === newParent) {
                return
            }

            parentNode = newParent

            if (newParent != null) {
                watchers.forEach { watcher -> watcher.onChildAdded(newParent, this) }
            } else {
                // oldParent cannot be null here. newParent is null, and equal values already
                // returned above.
                val formerParent = oldParent!!
                watchers.forEach { watcher -> watcher.onChildRemoved(formerParent, this) }
            }

            onParentChanged(oldParent, newParent)
        }

        /**
         * Negative values are rejected, so the -1 sentinel can never be set again. Any real change
         * queues the node. The first range is set silently: new LineNodeImpl(4,9) fires nothing,
         * while a later setRange(4,12) fires onRangeChanged(node,4,9,4,12).
         */
        fun setRange(newStart: Int, newEnd: Int) {
            if (newStart < 0 || newEnd < 0) {
                throw IllegalArgumentException("The starting and ending point can't be set as negative")
            }

            if (newStart == startIndex && newEnd == endIndex) {
                return
            }

            val oldStart = startIndex
            val oldEnd = endIndex

            startIndex = newStart
            endIndex = newEnd

            setAttached(true)

            if (oldStart != -1) {
                watchers.forEach { watcher ->
                    watcher.onRangeChanged(this, oldStart, oldEnd, newStart, newEnd)
                }
            }
        }
    }

    /**
     * Only nodes reachable from the root are visited. A node taken out of its parent is skipped,
     * along with its children.
     */
    private fun forEachNode(visitor: (TreeNode) -> Unit) {
        visitSubtree(rootNode, visitor)
    }

    /**
     * The queue is copied and cleared before the rounds start, because reconciling adds more
     * nodes. Recursion repeats until a round queues nothing.
     */
    private fun flushDirtyNodes() {
        if (dirtyNodes.isEmpty()) {
            return
        }

        val nodes = ArrayList(dirtyNodes)
        dirtyNodes.clear()

        nodes.forEach { node ->
            if (node.isAttached() && (node !is SpanNodeImpl || !node.entry().isRemoved)) {
                node.detach()
            }
        }

        flushDirtyNodes()
    }

    /**
     * Runs once per instance. Setting the root range and flushing reconciles the root, which has
     * been queued since construction, and so builds the whole tree.
     */
    override fun onAttached(text: Spannable, start: Int, end: Int, flags: Int, textChange: Boolean) {
        if (attached) {
            throw IllegalStateException("Already used")
        }

        if (text.getSpans(TreeSpan::class.java).any { it !== this && it.getSpanType() == getSpanType() }) {
            throw IllegalStateException("The text already contains a TreeSpan of the same type")
        }

        attached = true
        this.text = text
        rootNode.setRange(0, text.length)
        flushDirtyNodes()
    }

    override fun afterTextChanged(text: Editable) {

    }

    /**
     * Marks the nodes meeting the replaced range [start, start+count) and tells the watchers while
     * the old ranges still hold. The root is always queued, because its length may change.
     */
    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
        textChanging = true

        forEachNode { node ->
            val nodeStart = node.start
            val nodeEnd = node.end

            if (start <= nodeStart && start + count > nodeStart
                || nodeStart <= start && nodeEnd > start
                || nodeStart == start
                || nodeEnd == start + count
            ) {
                node.setAttached(true)
                watchers.forEach { watcher ->
                    watcher.onBeforeTextChanged(node, start, count, after)
                }
            }
        }

        rootNode.setAttached(true)
    }

    /**
     * The order matters here. The root gets its new length first, the change fields are set before
     * the flush because checkLineNode reads them, and the fields are reset only after the watchers
     * run.
     */
    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        rootNode.setRange(0, text.length)

        changeStart = start
        changeEnd = start + count
        changeOldEnd = start + before
        lastBefore = before
        lastCount = count
        lengthDelta = count - before

        flushDirtyNodes()

        traverse { node ->
            val nodeStart = node.start
            val nodeEnd = node.end

            // This matches against the inserted range [start, start+count), not the replaced one.
            if (start <= nodeStart && start + count > nodeStart
                || nodeStart <= start && nodeEnd > start
                || nodeStart == start
                || nodeEnd == start + count
            ) {
                watchers.forEach { watcher ->
                    watcher.onTextChanged2(node, start, before, count)
                }
            }
        }

        textChanging = false
        changeStart = -1
        changeEnd = -1
        changeOldEnd = -1
        lastBefore = 0
        lastCount = 0
        lengthDelta = 0
    }

    override fun toString(): String {
        return javaClass.simpleName
    }

    /**
     * Only the span type is compared, so any two TreeSpans of the same type are equal. hashCode
     * below is the same for every instance, which keeps it consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        return spanType == (other as? TreeSpan<*>)?.spanType
    }

    override fun hashCode(): Int {
        return toString().hashCode()
    }

    /**
     * Walks the child spans of the node's range in one pass, with a single list iterator over the
     * existing children. Each child span becomes a span run, and each line of a gap becomes a line
     * run. Every run reuses, replaces or is inserted before the existing node at the iterator.
     * Existing nodes left after the last run are removed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun reconcileChildren(node: TreeNode) {
        val parentSpan: T? = when (node) {
            is RootNode -> null
            is SpanNode -> node.span as T
            else -> throw UnsupportedOperationException("${node.javaClass.simpleName} not supported")
        }

        val iterator = node.children.listIterator()
        val type = spanType

        val parentEntry = if (parentSpan != null) {
            text.getSpanFor(parentSpan)!!
        } else {
            null
        }

        // The range is the parent span's entry, or the whole text for the root.
        val rangeStart = parentEntry?.start ?: 0
        val rangeEnd = parentEntry?.end ?: text.length

        if (rangeStart == -1) {
            throw IllegalArgumentException("The specified parent is not attached to the text")
        }

        // Gaps are taken between consecutive children in the order returned here, because position
        // moves to each child's end.
        val childEntries = getChildIntervals(text, parentSpan as Any?, type as Class<Any>)

        // The run still waiting to be placed; a run without a span is a line
        var runStart = -1
        var runEnd = -1
        var runSpan: T? = null

        // Places the waiting run when the new one differs from it, then makes the new one wait
        fun addRun(start: Int, end: Int, span: T?) {
            // A run with the same bounds as the waiting one replaces it without placing it.
            // Example: a waiting line [5,5] followed by span [5,5] leaves only the span.
            if (runStart != -1 && (runStart != start || runEnd != end)) {
                val pending = runSpan
                if (pending != null) {
                    reconcileSpanRun(node, iterator, pending, runStart, runEnd)
                } else {
                    addLineNode(iterator, runStart, runEnd)
                }
            }
            runStart = start
            runEnd = end
            runSpan = span
        }

        // Adds the range as line runs, one per line
        fun addLines(start: Int, end: Int) {
            // A range that is empty, or that ends before its first line ends, becomes one run.
            // Otherwise each loop pass emits the line from lineStartIndex to its line end and
            // continues from the tracked rest.
            ensureLineRange(text, start, end)
            // A temporary span keeps track of the rest of the range while runs are placed
            val editable = text as? Editable
            val tracker = if (editable != null) {
                val placeholder = PlaceholderSpan()
                editable.setSpan(placeholder, start, end)
                editable.getSpanFor(placeholder)
            } else {
                null
            }
            try {
                var lineStartIndex = start
                var restEnd = end
                var lineEndIndex = lineEnd(text, lineStartIndex)
                if (lineStartIndex == restEnd || lineEndIndex > restEnd) {
                    addRun(lineStartIndex, restEnd, null)
                    return
                }
                while (true) {
                    if (tracker != null) {
                        // The placeholder shrinks to the part still waiting to be placed, and
                        // nextStart and nextEnd are read back from it.
                        editable!!.setSpan(tracker.span, lineEndIndex, tracker.end)
                    }
                    addRun(lineStartIndex, lineEndIndex, null)

                    val nextEnd = tracker?.end ?: restEnd
                    val nextStart = tracker?.start ?: lineEndIndex
                    val nextLineEnd = lineEnd(text, nextStart)
                    if (restEnd != nextEnd && nextStart == restEnd) {
                        break
                    }
                    // The rest fits into a single line
                    if (nextStart + 1 <= nextEnd && nextLineEnd > nextEnd) {
                        addRun(nextStart, nextEnd, null)
                        break
                    }
                    // An empty rest always ends the loop.
                    if (nextStart == nextEnd) {
                        // An empty last line at the end of the text
                        if (lineStart(text, nextLineEnd) == nextStart && nextStart == nextLineEnd
                            && nextLineEnd == text.length
                        ) {
                            addRun(nextStart, nextEnd, null)
                        }
                        break
                    }
                    lineStartIndex = nextStart
                    restEnd = nextEnd
                    lineEndIndex = nextLineEnd
                }
            } finally {
                // Runs on every return and exception, so the placeholder never stays in the text.
                if (tracker != null) {
                    editable!!.removeSpan(tracker.span)
                }
            }
        }

        // Adds lines for the parts of the gap that no other span of the type covers
        fun addGap(start: Int, end: Int) {
            // No extra cut points are given, so pieces split only at span boundaries.
            val breaks = emptyList<Int>()
            val length = text.length
            val entries: List<SpanEntry> = text.getSpansInRange(start, end, type) ?: emptyList()

            var gapStart = start
            for (piece in splitAtStops(start, end, entries, breaks, false)) {
                // A piece is covered when a span of the type contains it. A span ending exactly at
                // the piece start counts only when the span reaches the end of the text, which
                // lets empty pieces there be covered.
                val covering = entries.asSequence()
                    .filter { it.start <= piece.start }
                    .filter { it.end >= piece.end }
                    .filter { piece.start < it.end || it.end == length }
                    .filter { type.isInstance(it.span) }
                    .toList()
                val pieceStart = piece.start
                val top = covering.sortedWith(SpanComparator(text)).firstOrNull()
                // A piece covered by a span other than the parent belongs to that span, so it ends
                // the current gap stretch. gapStart -1 means the walk is inside a covered stretch.
                if (top != null && parentSpan !== top.span) {
                    if (gapStart != -1 && gapStart < pieceStart) {
                        addLines(gapStart, pieceStart)
                    }
                    gapStart = -1
                } else if (gapStart == -1) {
                    gapStart = pieceStart
                }
            }

            // The trailing stretch is emitted. Example: if gap [0,10] has a foreign span over
            // [4,6], lines go to [0,4] and [6,10]. An empty gap with gapStart == start still adds
            // its empty line.
            if (gapStart == start || gapStart != -1 && gapStart < end) {
                addLines(gapStart, end)
            }
        }

        var position = rangeStart

        for (child in childEntries) {
            if (position < child.start) {
                addGap(position, child.start)
            }

            addRun(child.start, child.end, child.span as T)
            position = child.end
        }

        // The else branch gives an empty final range its line when the text is empty or the range
        // follows a '\n'.
        if (position < rangeEnd) {
            addGap(position, rangeEnd)
        } else if (childEntries.isEmpty() && rangeStart == rangeEnd && rangeStart == text.length
            && (text.isEmpty() || text.getOrNull(rangeStart - 1) == '\n')
        ) {
            // An empty range at the end of the text still gets its line
            addGap(position, rangeEnd)
        }

        // addRun places a run only on its next call, so the last waiting run is placed here.
        if (runStart != -1) {
            val pending = runSpan
            if (pending != null) {
                reconcileSpanRun(node, iterator, pending, runStart, runEnd)
            } else {
                addLineNode(iterator, runStart, runEnd)
            }
        }

        // Removed children have their parent cleared through ChildList.onRemoved.
        while (iterator.hasNext()) {
            iterator.next()
            iterator.remove()
        }
    }

    /**
     * Moves the iterator past existing children that conflict with a span run, removes them, then
     * places the span's node. That node is reused from spanMap, moved from another parent, or
     * created.
     */
    private fun reconcileSpanRun(
        node: Node,
        iterator: MutableListIterator<TreeNode>,
        runSpan: T,
        start: Int,
        end: Int
    ) {
        while (true) {
            val current = if (iterator.hasNext()) {
                iterator.next()
            } else {
                null
            }

            // Lines inside the run are replaced by it
            if (current is LineNode && start <= current.start && end >= current.start
                && start <= current.end && end >= current.end
            ) {
                iterator.remove()
                continue
            }

            // The span's node is already next in the list, so nothing changes.
            if (current is SpanNode && current.span === runSpan) {
                return
            }

            if (current != null) {
                if (current is SpanNodeImpl) {
                    val nodeStart = current.start
                    val nodeEnd = current.end

                    val remove = if (nodeStart == 0 && nodeEnd == end) {
                        true
                    } else {
                        // Example with end 10: node [3,8] touches, fails both edge tests, and the
                        // last test gives !(true && false), so it is removed. Node [12,15] does
                        // not touch, gives !(true && true), and stays.
                        val touches = nodeStart in 0 until end
                                || (nodeEnd - 1).coerceAtLeast(nodeStart) in 0 until end
                        val lastIndex = (end - 1).coerceAtLeast(0)
                        if (touches && (nodeStart <= 0 && nodeEnd > 0
                                    || nodeStart <= lastIndex && nodeEnd > lastIndex)
                        ) {
                            true
                        } else {
                            !((nodeStart >= 0 || end >= nodeEnd) && (nodeStart <= 0 || nodeEnd >= end))
                        }
                    }

                    if (remove) {
                        iterator.remove()
                        continue
                    }
                }

                // The iterator steps back, so the span's node is inserted before the kept child.
                iterator.previous()
            }

            break
        }

        val span = runSpan as Span
        var target = spanMap[span.spanId]

        if (target != null) {
            if (target.parent === node) {
                // The span's node sits further along this list. The nodes before it are removed,
                // and the iterator is left just past it.
                while (iterator.next() !== target) {
                    iterator.remove()
                }

                return
            } else {
                // The node is taken out of its old parent before being added here.
                target.parent?.children?.remove(target)
            }
        }

        if (target == null) {
            // A new node reads its range from the text and queues itself, so its own children are
            // built in the next flush round.
            target = SpanNodeImpl(span)
        }

        target.setRange(start, end)
        // Adding the node sets its parent, which registers it in spanMap.
        iterator.add(target)
    }

    /**
     * Scans the line nodes ahead of the iterator. It reuses the first one checkLineNode accepts,
     * removes the rejected ones, and stops at a non-line node or a null verdict. The iterator then
     * steps back so that the new line goes before that node.
     */
    private fun addLineNode(iterator: MutableListIterator<TreeNode>, start: Int, end: Int) {
        var current: TreeNode?

        while (true) {
            current = if (iterator.hasNext()) {
                iterator.next()
            } else {
                null
            }

            if (current !is LineNodeImpl) {
                break
            }

            val reusable = checkLineNode(current, start, end)
            if (reusable == true) {
                current.setRange(start, end)
                return
            }
            if (reusable != false) {
                break
            }

            iterator.remove()
        }

        if (current != null) {
            iterator.previous()
        }

        iterator.add(LineNodeImpl(start, end))
    }

    // true: the line node can take the new range, false: it is dropped, null: a new node goes before it
    private fun checkLineNode(lineNode: LineNodeImpl, start: Int, end: Int): Boolean? {
        // During an edit, this computes where the old node's start lands. It is -1 for a node
        // inside the replaced text, unchanged before the change, the line start at changeEnd for a
        // node starting exactly at the change, and shifted by lengthDelta after the old end.
        // Example: with delta 2, a node at 20 maps to 22 and is reused for a run starting at 22.
        val lineStartIndex = if (textChanging) {
            if (changeStart <= lineNode.start && changeOldEnd > lineNode.start
                && changeStart <= lineNode.end && changeOldEnd >= lineNode.end
            ) {
                -1
            } else if (lineNode.start < changeStart) {
                lineNode.start
            } else if (lineNode.start == changeStart) {
                lineStart(text, changeEnd)
            } else if (lineNode.start >= changeOldEnd) {
                lineNode.start + lengthDelta
            } else {
                start
            }
        } else {
            // Outside an edit, a node keeps its own start only when both of its bounds differ from
            // the run. Example: node [0,4] with run [0,6] is reused and widened to [0,6].
            if (lineNode.start != start && lineNode.end != end) {
                lineNode.start
            } else {
                start
            }
        }

        // A mismatched start that follows a '\n' keeps the node for a later run. Any other start,
        // including -1 and 0 where getOrNull returns null, drops it.
        return if (lineStartIndex != start) {
            if (text.getOrNull(lineStartIndex - 1) != '\n') false else null
        } else {
            true
        }
    }

    fun getRootNode(): RootNode = rootNode

    /**
     * Watchers are compared by identity, so adding the same instance twice throws.
     */
    fun addWatcher(watcher: TreeWatcher) {
        if (watchers.any { it === watcher }) {
            throw IllegalArgumentException("Already added")
        }

        watchers.add(watcher)
    }

    fun getSpanType() = spanType

    /**
     * Calls are made synchronously from callbacks and flushes. onChildAdded and onChildRemoved
     * come from setParent, and onRangeChanged fires only after a node's first range.
     */
    interface TreeWatcher {
        fun onRangeChanged(node: Node, oldStart: Int, oldEnd: Int, newStart: Int, newEnd: Int)
        fun onChildRemoved(node: Node, child: Node)
        fun onChildAdded(node: Node, child: Node)

        fun onBeforeTextChanged(node: Node, start: Int, count: Int, after: Int)
        fun onTextChanged2(node: Node, start: Int, before: Int, count: Int)

        fun onSpanRemoved(node: Node, span: Span, start: Int, end: Int, flags: Int, textChange: Boolean)
        fun onSpanAdded(node: Node, span: Span, start: Int, end: Int, flags: Int, textChange: Boolean)
        fun onSpanChanged(
            node: Node,
            span: Span,
            oldStart: Int,
            oldEnd: Int,
            oldFlags: Int,
            newStart: Int,
            newEnd: Int,
            newFlags: Int,
            textChange: Boolean
        )
    }

    /**
     * The read-only view given to watchers. The children of a node follow their order in the text.
     */
    interface Node {
        val start: Int
        val end: Int
        val children: List<Node>
        val data: MutableMap<String, Any>
        val nextSibling: Node?
        val previousSibling: Node?
    }

    interface RootNode : Node

    interface SpanNode : Node {
        val span: Span
    }

    interface LineNode : Node

    companion object {
        /**
         * Returns the TreeSpan already in the text for the type, or creates one and adds it to the
         * text.
         */
        fun <T> getOrCreate(text: Spannable, type: Class<T>): TreeSpan<T> {
            val span = text.getSpans(TreeSpan::class.java).firstOrNull { span ->
                span.getSpanType() == type
            }

            if (span != null) {
                @Suppress("UNCHECKED_CAST")
                return span as TreeSpan<T>
            }

            val newSpan = TreeSpan(type)
            text.setSpan(newSpan)

            return newSpan
        }
    }
}
