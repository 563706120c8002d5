package com.daltalin.editor.util

import android.net.Uri
import android.text.Editable
import android.text.Selection
import android.text.Spanned
import com.daltalin.editor.EditorWindow
import com.daltalin.editor.UndoManager
import java.util.LinkedList
import unnamed.CompositePattern
import unnamed.DelimitedPattern
import unnamed.EndpointPair
import unnamed.LinePattern
import unnamed.PatternMatch
import unnamed.indexOfChar
import unnamed.indexOfRegex
import unnamed.lastIndexOfChar
import unnamed.lineContainsMatch
import unnamed.lineMatches
import unnamed.runOnUiThread
import unnamed.showToast
import unnamed.asPattern

/**
 * Editor window that works out the indent of each new line from registered line patterns:
 * offsetters push one more indent level, deoffsetters pop one, neutrals are passed over, and
 * delimited patterns only apply between a delimiter's start and end.
 */
open class IndentingEditorWindow(uri: Uri) : EditorWindow(uri) {
    companion object {
        const val serialVersionUID = 3L
        const val TYPE_SPACES = "Spaces"
        const val TYPE_TABS = "Tabs"
    }

    /**
     * Pattern state is transient, so after deserialization it is null and the lazy getters below
     * recreate empty collections.
     */
    @Transient
    private var offsetters: ArrayList<LinePattern>? = null
    @Transient
    private var delimitedOffsetters: HashSet<DelimitedPattern>? = null
    @Transient
    private var neutrals: ArrayList<LinePattern>? = null
    @Transient
    private var delimitedNeutrals: HashSet<DelimitedPattern>? = null
    @Transient
    private var deoffsetters: ArrayList<LinePattern>? = null
    @Transient
    private var delimitedDeoffsetters: HashSet<DelimitedPattern>? = null
    /**
     * When set, the detected values override the configured indentation and indentation type
     * through their getters.
     */
    @Transient
    private var detectedIndentation: Int? = null
    @Transient
    private var detectedIndentationType: String? = null
    @Transient
    private var lineSkippingDisabled: Boolean = false
    @Transient
    private var lineMatching: Boolean = false
    @Transient
    private var inheritedIndentationDisabled = false

    /**
     * The indent to insert, plus the delimiter whose patterns produced it, so that the recurse
     * step in indent can use that delimiter's patterns.
     */
    private class IndentResult(
        val indent: String,
        val delimiter: EndpointPair? = null
    )

    private fun getDelimitedOffsetters(): HashSet<DelimitedPattern> {
        delimitedOffsetters?.let { return it }
        delimitedOffsetters = HashSet()
        return delimitedOffsetters!!
    }

    fun getOffsetters(): ArrayList<LinePattern> {
        offsetters?.let { return it }
        offsetters = ArrayList()
        return offsetters!!
    }

    private fun getDelimitedNeutrals(): HashSet<DelimitedPattern> {
        delimitedNeutrals?.let { return it }
        delimitedNeutrals = HashSet()
        return delimitedNeutrals!!
    }

    private fun getNeutrals(): ArrayList<LinePattern> {
        neutrals?.let { return it }
        neutrals = ArrayList()
        return neutrals!!
    }

    private fun getDelimitedDeoffsetters(): HashSet<DelimitedPattern> {
        delimitedDeoffsetters?.let { return it }
        delimitedDeoffsetters = HashSet()
        return delimitedDeoffsetters!!
    }

    fun getDeoffsetters(): ArrayList<LinePattern> {
        deoffsetters?.let { return it }
        deoffsetters = ArrayList()
        return deoffsetters!!
    }

    fun addOffsetters(offsetters: Collection<LinePattern>, delimiter: EndpointPair? = null) {
        offsetters.forEach { addOffsetter(it, delimiter) }
    }

    fun addDeoffsetters(deoffsetters: Collection<LinePattern>, delimiter: EndpointPair? = null) {
        deoffsetters.forEach { d -> addDeoffsetter(d, delimiter) }
    }

    fun addNeutrals(neutrals: Collection<LinePattern>, delimiter: EndpointPair? = null) {
        neutrals.forEach { addNeutral(it, delimiter) }
    }

    fun addOffsetter(regex: String, delimiter: EndpointPair? = null) {
        addOffsetter(Regex(regex), delimiter)
    }

    fun addOffsetter(regex: Regex, delimiter: EndpointPair? = null) {
        addOffsetter(regex.asPattern(), delimiter)
    }

    fun addOffsetter(pattern: LinePattern, delimiter: EndpointPair? = null) {
        if (delimiter == null)
            getOffsetters().add(pattern)
        else
            getDelimitedOffsetters().add(DelimitedPattern(pattern, delimiter))
    }

    fun addDeoffsetter(regex: String, delimiter: EndpointPair? = null) {
        addDeoffsetter(Regex(regex), delimiter)
    }

    fun addDeoffsetter(regex: Regex, delimiter: EndpointPair? = null) {
        addDeoffsetter(regex.asPattern(), delimiter)
    }

    fun addDeoffsetter(pattern: LinePattern, delimiter: EndpointPair? = null) {
        if (delimiter == null)
            getDeoffsetters().add(pattern)
        else
            getDelimitedDeoffsetters().add(DelimitedPattern(pattern, delimiter))
    }

    fun addNeutral(regex: String, delimiter: EndpointPair? = null) {
        addNeutral(Regex(regex), delimiter)
    }

    fun addNeutral(regex: Regex, delimiter: EndpointPair? = null) {
        addNeutral(regex.asPattern(), delimiter)
    }

    fun addNeutral(pattern: LinePattern, delimiter: EndpointPair? = null) {
        if (delimiter == null)
            getNeutrals().add(pattern)
        else
            getDelimitedNeutrals().add(DelimitedPattern(pattern, delimiter))
    }

    /**
     * Returns null rather than an empty composite, so callers can skip an absent group and
     * isOffsetter never matches an empty pattern.
     */
    fun getOffsetterPattern() = if (getOffsetters().isEmpty()) null else CompositePattern(getOffsetters())

    fun getNeutralPattern() = if (getNeutrals().isEmpty()) null else CompositePattern(getNeutrals())

    fun getDeoffsetterPattern() = if (getDeoffsetters().isEmpty()) null else CompositePattern(getDeoffsetters())

    /**
     * Builds a new composite on each call from the patterns whose delimiter equals the one passed
     * in.
     */
    private fun getOffsetterPatternFor(delimiter: EndpointPair) =
        getOffsetterPatterns(delimiter).let { if (it.isEmpty()) null else CompositePattern(it) }

    private fun getNeutralPatternFor(delimiter: EndpointPair) =
        getNeutralPatterns(delimiter).let { if (it.isEmpty()) null else CompositePattern(it) }

    private fun getDeoffsetterPatternFor(delimiter: EndpointPair) =
        getDeoffsetterPatterns(delimiter).let { if (it.isEmpty()) null else CompositePattern(it) }

    private fun getOffsetterPatterns(delimiter: EndpointPair) =
        getDelimitedOffsetters().filter { d -> d.delimiter == delimiter }.map { d -> d.pattern }

    private fun getNeutralPatterns(delimiter: EndpointPair) =
        getDelimitedNeutrals().filter { d -> d.delimiter == delimiter }.map { d -> d.pattern }

    private fun getDeoffsetterPatterns(delimiter: EndpointPair) =
        getDelimitedDeoffsetters().filter { d -> d.delimiter == delimiter }.map { d -> d.pattern }

    /**
     * The order of the groups matters: the matched group numbers in getDelimiterIndentation depend
     * on the neutral group coming first, and an absent group shifts the later numbers down.
     */
    fun getPattern(): CompositePattern {
        val p = CompositePattern()
        getNeutralPattern()?.let { p.add(it) }
        getDelimiterStartPattern()?.let { p.add(it) }
        getOffsetterPattern()?.let { p.add(it) }
        getDeoffsetterPattern()?.let { p.add(it) }
        return p
    }

    /**
     * Has no delimiter-start group, so nested delimiters are not recognised inside a delimiter's
     * region.
     */
    private fun getPatternFor(delimiter: EndpointPair): CompositePattern {
        val p = CompositePattern()
        getNeutralPatternFor(delimiter)?.let { p.add(it) }
        getOffsetterPatternFor(delimiter)?.let { p.add(it) }
        getDeoffsetterPatternFor(delimiter)?.let { p.add(it) }
        return p
    }

    /**
     * Returns a composite pattern constructed from the starts of all delimiters
     * that have offsetters, neutrals or deoffsetters added for them.
     *
     * @return the pattern, or `null` if there aren't any
     */
    fun getDelimiterStartPattern(): CompositePattern? {
        val start = (
            getDelimitedOffsetters().map { d -> d.delimiter.start } +
            getDelimitedNeutrals().map { d -> d.delimiter.start } +
            getDelimitedDeoffsetters().map { d -> d.delimiter.start }
        ).distinct()
        return if (start.isEmpty()) null else CompositePattern(start)
    }

    /**
     * Returns a composite pattern constructed from the ends of all delimiters
     * that have offsetters, neutrals or deoffsetters added for them.
     *
     * @return the pattern, or `null` if there aren't any
     */
    fun getDelimiterEndPattern(): CompositePattern? {
        val end = (
            getDelimitedOffsetters().map { d -> d.delimiter.end } +
            getDelimitedNeutrals().map { d -> d.delimiter.end } +
            getDelimitedDeoffsetters().map { d -> d.delimiter.end }
        ).distinct()
        return if (end.isEmpty()) null else CompositePattern(end)
    }

    fun enableLineMatching(value: Boolean) {
        lineMatching = value
    }

    fun disableLineSkipping(value: Boolean) {
        lineSkippingDisabled = value
    }

    fun disableInheritedIndentation(value: Boolean) {
        inheritedIndentationDisabled = value
    }

    /**
     * The setter stores the configured value, but while an indent has been detected the getter
     * returns the detected one.
     */
    open var indentation = 4
        get() = detectedIndentation ?: field

    open var indentationType = TYPE_SPACES
        get() = detectedIndentationType ?: field

    /**
     * One indent level, for example indentation 4 with spaces gives four spaces and with tabs
     * gives four tabs.
     */
    val baseIndent: String
        get() {
            val indentChar = if (indentationType == TYPE_SPACES) ' ' else '\t'
            val builder = StringBuilder()
            for (i in 0 until indentation) builder.append(indentChar)
            return builder.toString()
        }

    /**
     * Returns the line the cursor is currently on.
     *
     * @return the current line, or `null` if an error occurred
     */
    fun getCurrentLine(): String? {
        return try {
            with(text) {
                val pos = Selection.getSelectionStart(this)
                val endIdx = indexOfChar('\n', pos, this).let { if (it == -1) length else it }
                // lastIndexOfChar returns -1 when there is no earlier newline, so adding one gives
                // a start of 0 on the first line.
                val startIdx = lastIndexOfChar('\n', pos, this) + 1
                subSequence(startIdx, endIdx).toString()
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the line before the line the cursor is currently on.
     *
     * @return the line before the cursor, or `null` if an error occurred
     */
    fun getLineBeforeCursor(): String? {
        return try {
            with(text) {
                val pos = Selection.getSelectionStart(this)
                // End of the previous line is the newline just before the cursor; the try block
                // returns null when it is missing or the indices are invalid.
                val endIdx = lastIndexOfChar('\n', pos - 1, this)
                val startIdx = lastIndexOfChar('\n', endIdx - 1, this) + 1
                subSequence(startIdx, endIdx).toString()
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the leading whitespace of the line containing the passed position.
     * Only consecutive tabs and spaces are considered whitespace, the first
     * other character ends the indentation.
     *
     * @return the leading whitespace of the line containing `pos`
     */
    private fun getLeadingWhitespace(pos: Int, text: CharSequence): String {
        // Scans forward from the start of pos's line, not from pos, so the result is the whole
        // indent of that line.
        val start = lastIndexOfChar('\n', pos, text) + 1
        for (i in start until text.length) {
            val ch = text[i]
            if (ch != ' ' && ch != '\t')
                return text.subSequence(start, i).toString()
        }
        return text.subSequence(start, text.length).toString()
    }

    /**
     * Computes the indentation inside the delimiter whose start was found by [matcher].
     *
     * @return the indentation, or `null` together with the position to continue matching from
     */
    private fun getDelimiterIndentation(
        pos: Int,
        matcher: PatternMatch,
        baseIndentation: String,
        contents: String
    ): Pair<IndentResult?, Int> {
        // Finds the first registered delimiter whose start pattern matches the matched text; with
        // none, matching resumes from the match end.
        val input = matcher.input()
        val matchStart = matcher.start()
        var delimiter: EndpointPair? = null
        for (d in (getDelimitedNeutrals().map { d -> d.delimiter } +
                getDelimitedOffsetters().map { d -> d.delimiter } +
                getDelimitedDeoffsetters().map { d -> d.delimiter }).distinct()) {
            if (d.start.matches(input)) {
                delimiter = d
                break
            }
        }
        if (delimiter == null)
            return null to matcher.end()

        // If the delimiter's end is found where this start matched, the region counts as closed
        // and matching resumes from that end.
        val endMatcher = delimiter.findFromEnd(contents)
        if (endMatcher.matchesAt(matchStart))
            return null to endMatcher.start()

        val neutralPattern = getNeutralPatternFor(delimiter)
        val offsetterPattern = getOffsetterPatternFor(delimiter)
        val pattern = getPatternFor(delimiter)
        // Group numbers follow getPatternFor's order: the neutral group is 1 when present, so the
        // offsetter group is 2, or 1 without neutrals; the deoffsetter group comes one after the
        // offsetter group when that group is present.
        val matchesOffsetter: (PatternMatch) -> Boolean = { m -> offsetterPattern != null && m.group(if (neutralPattern != null) 2 else 1) != null }
        val matchesDeoffsetter: (PatternMatch) -> Boolean = { m ->
            val group = if (neutralPattern != null) 2 else 1
            m.group(if (offsetterPattern != null) group + 1 else group) != null
        }
        val indentAfterDelimiter = LinkedList<String>()
        // The indent passed in already includes one level for entering the delimiter, and it is
        // the bottom of the stack.
        indentAfterDelimiter += baseIndentation
        val delimiterMatcher = pattern.matcher(contents)
        // Only scans from the delimiter start onward, so patterns of this delimiter do not act on
        // text before it.
        delimiterMatcher.region(matchStart, contents.length)
        val base = baseIndent
        while (delimiterMatcher.find()) {
            val indent = if (!inheritedIndentationDisabled) {
                indentAfterDelimiter.peek() ?: ""
            } else {
                getLeadingWhitespace(delimiterMatcher.end(), contents)
            }
            if (matchesOffsetter(delimiterMatcher)) {
                // Skips the deoffsetter check so a match is never counted as both.
                indentAfterDelimiter.push(indent + base)
                continue
            }
            if (matchesDeoffsetter(delimiterMatcher) && indentAfterDelimiter.isNotEmpty())
                indentAfterDelimiter.pop()
        }

        // The line after the newline at pos, up to the next newline or the end of the text, is
        // used to decide whether the line being indented closes a level.
        val currentEnd = (pos + 1).let { if (it < text.length) indexOfChar('\n', it, text).let { n -> if (n == -1) text.length else n } else text.length }
        val currentLine = text.subSequence(pos, currentEnd).trim()
        // A line that ends the delimiter goes back one level, to the indent the line holding the
        // delimiter start had.
        if (currentLine.lineContainsMatch(delimiter.end))
            return IndentResult(baseIndentation.removeSuffix(base)) to -1
        if (currentLine isDeoffsetLine delimiter) {
            if (indentAfterDelimiter.isNotEmpty())
                indentAfterDelimiter.pop()
        }
        // Taking the top gives the indent; an empty stack gives no indent.
        return IndentResult(if (indentAfterDelimiter.isEmpty()) "" else indentAfterDelimiter.pop(), delimiter) to -1
    }

    /**
     * Whether a line lowers its own indent. With a delimiter, its end always counts and a neutral
     * match outweighs a deoffsetter; without one, neutrals win and any deoffsetter or delimiter
     * end counts.
     */
    private infix fun CharSequence.isDeoffsetLine(delimiter: EndpointPair?): Boolean {
        return if (delimiter != null) {
            if (this.lineContainsMatch(delimiter.end))
                return true
            getNeutralPatternFor(delimiter)?.let { if (this.lineContainsMatch(it)) return false }
            getDeoffsetterPatternFor(delimiter)?.let { if (this.lineContainsMatch(it)) return true }
            false
        } else {
            getNeutralPattern()?.let { if (this.lineContainsMatch(it)) return false }
            getDeoffsetterPattern()?.let { if (this.lineContainsMatch(it)) return true }
            getDelimiterEndPattern()?.let { if (this.lineContainsMatch(it)) return true }
            false
        }
    }

    /**
     * Pre-condition: text[pos] is a newline. Only the text before pos is matched, after
     * preprocess, so what follows the newline cannot change the stack.
     */
    private fun computeIndent(pos: Int): IndentResult {
        if (text[pos] != '\n')
            throw IllegalArgumentException("The passed pos $pos does not refer to a new line")

        val base = baseIndent
        val braceStack = LinkedList<String>()
        val contents = preprocess(editorView.text.subSequence(0, pos).toString())

        // In line-matching mode only the previous line is used: its indent, one level more if it
        // matches an offsetter, one level less if it matches a deoffsetter.
        if (lineMatching) {
            val currentLine = contents.subSequence(contents.lastIndexOf('\n') + 1, contents.length)
            // \Z matches at the end of a blank line, so an all-whitespace line keeps all its
            // whitespace as the indent.
            val matchStart = indexOfRegex(Regex("\\S|\\Z"), 0, currentLine).let { if (it == -1) 0 else it }
            var indent = currentLine.subSequence(0, matchStart).toString()
            val offsetterPattern = getOffsetterPattern()
            val deoffsetterPattern = getDeoffsetterPattern()
            if (offsetterPattern != null && currentLine.lineMatches(offsetterPattern))
                indent += base
            if (deoffsetterPattern != null && currentLine.lineMatches(deoffsetterPattern))
                indent = indent.removeSuffix(base)
            return IndentResult(indent)
        }

        val matcher = getPattern().matcher(contents)
        while (matcher.find()) {
            val indent = if (inheritedIndentationDisabled) {
                getLeadingWhitespace(matcher.end(), contents)
            } else {
                // With inherited indentation each level is built from the stack top; otherwise it
                // is built from the actual whitespace of the matched line.
                braceStack.peek() ?: ""
            }
            when {
                isNeutral(matcher) -> continue
                isDelimiterStart(matcher) -> {
                    // A resolved delimiter region decides the indent alone; otherwise the matcher
                    // skips to the position returned and goes on.
                    val (result, newPos) = getDelimiterIndentation(pos, matcher, indent + base, contents)
                    if (result != null) {
                        return result
                    } else {
                        matcher.region(newPos, contents.length)
                    }
                }
                isOffsetter(matcher) -> braceStack.push(indent + base)
                // Ignoring deoffsetters on an empty stack keeps extra closers from making the
                // indent negative.
                isDeoffsetter(matcher) -> if (braceStack.isNotEmpty()) braceStack.pop()
            }
        }
        val end = (pos + 1).let { if (it < text.length) indexOfChar('\n', it, text).let { n -> if (n == -1) text.length else n } else text.length }
        val currentLine = text.subSequence(pos, end).trim()
        if (currentLine isDeoffsetLine null) {
            if (braceStack.isNotEmpty())
                braceStack.pop()
        }
        return IndentResult(if (braceStack.isEmpty()) "" else braceStack.pop())
    }

    /**
     * These compare by equality against newly built composites, so they depend on how
     * CompositePattern defines equality.
     */
    private fun isNeutral(matcher: CompositePattern.Matcher) = matcher.matchedPattern == getNeutralPattern()

    private fun isDelimiterStart(matcher: CompositePattern.Matcher) = matcher.matchedPattern == getDelimiterStartPattern()

    private fun isOffsetter(matcher: CompositePattern.Matcher) = matcher.matchedPattern == getOffsetterPattern()

    private fun isDeoffsetter(matcher: CompositePattern.Matcher) = matcher.matchedPattern == getDeoffsetterPattern()

    /**
     * Takes up to five non-empty indents of lines after offsetters and uses the shortest as one
     * level; returns true only when that differs from the current base indent.
     */
    private fun detectIndentation(): Boolean {
        val p = getOffsetterPattern() ?: return false
        // Scans the whole document text, not only the text up to the cursor.
        val m = p.matcher(text) ?: return false
        val list = ArrayList<CharSequence>(5)
        while (list.size < 5 && m.find()) {
            val indentation = getLeadingWhitespace(m.end(), text)
            if (indentation.isEmpty()) continue
            list.add(indentation)
        }
        // Taking the shortest keeps nested lines, which carry several levels, from being read as
        // one level.
        val indentation = list.minByOrNull { it.length }?.toString() ?: return false
        if (indentation.isEmpty()) return false
        if (indentation != baseIndent) {
            detectedIndentation = indentation.length
            detectedIndentationType = if (indentation[0] == ' ') TYPE_SPACES else TYPE_TABS
            return true
        }
        return false
    }

    /**
     * Hook for subclasses to change the text, for example to hide comments or strings, before
     * matching; it must keep lengths so match positions stay valid in the editor text.
     */
    open fun preprocess(text: String): String {
        return text
    }

    open fun onIndent(indent: String) {}

    override fun init() {
        super.init()
        // Line skipping is turned off by default, so unindentBeforeChar returns at once unless a
        // subclass enables it again.
        disableLineSkipping(true)
        runOnUiThread {
            if (detectIndentation() && !isRestored) {
                showToast(context, "Switching indent to match the file's")
            }
        }
    }

    override fun onTextAdded(text: Editable, pos: Int, addedText: Spanned) {
        super.onTextAdded(text, pos, addedText)
        // Undo and redo replay text exactly, so they must not trigger automatic indenting.
        if (UndoManager.Companion.hasFullUndoSpan(addedText)) return
        if (addedText.toString() == "\n") {
            indent(text, pos, true)
        } else {
            val next = pos + 1
            val lineEnd = text.indexOf('\n', next).let { if (it == -1) text.length else it }
            // the rest of the line is blank, so the typed text may change the indent of its line
            if (text.subSequence(next, lineEnd).isBlank()) {
                val newline = lastIndexOfChar('\n', pos, text)
                if (newline != -1) {
                    // Only the line's indent is replaced, and only when the line now reads as a
                    // deoffset line.
                    reindentLine(text, newline)
                }
            }
        }
    }

    override fun onTextRemoved(text: Editable, pos: Int, removedText: Spanned) {
        super.onTextRemoved(text, pos, removedText)
        // Only a single deleted whitespace character, such as a backspace over indentation,
        // triggers this.
        if (removedText.length == 1 && removedText.isBlank()) {
            unindentBeforeChar(text, pos, removedText[0])
        }
    }

    /**
     * Indents the line starting from `pos + 1` (directly after the newline)
     * using the default or detected indenting scheme (pluggable via the regexes
     * you can add to the [IndentingEditorWindow]).
     *
     * **Pre-conditions**:
     *  * `text[pos] == '\n'`
     *
     * The regex pattern consists of four parts, in this order:
     *  * [neutrals]: lines matching these are skipped.
     *  * the delimiter starts: from there on the patterns added for that delimiter
     * apply until its end is reached.
     *  * [offsetters]: these increase the indent of the line following them.
     *  * [deoffsetters]: these decrease the indent of the line following them or
     * the current one.
     *
     * The offsetters and deoffsetters are compared using a stack. If an offsetter
     * is found, the current indentation plus the base indent is pushed to the stack,
     * for a deoffsetter the topmost indentation will be popped. The new indent is
     * the one at the top of the stack.
     *
     * Lines where multiple offsetters are present will be indented many times, for
     * example (regular braces example, **notice that the closing braces have the
     * same indent as the opening line**):
     *
     *     {
     *         {
     *         }
     *     }
     *
     * @param pos the position of the newline to indent. The
     * caret does not need to be located here
     * @param recurse whether to insert another newline at `pos` when the line before
     * the cursor matches an offsetter and the current line a deoffsetter
     *
     * @throws IllegalArgumentException if `text[pos] != '\n'`
     */
    private fun indent(text: Editable, pos: Int, recurse: Boolean = false) {
        val cursor = pos + 1
        val result = computeIndent(pos) // pos = pos of '\n'
        val oldIndentEnd =
            indexOfRegex(Regex("[^ \t]"), cursor, text).let { if (it == -1) text.length else it }

        // replace the old indent without reacting to the removal
        editorView.removeOnTextRemovedListener(this)
        // Moving the cursor to the end of the old indent first keeps it after the new indent once
        // the replace is done.
        setCursor(oldIndentEnd)
        text.replace(cursor, oldIndentEnd, result.indent)
        editorView.addOnTextRemovedListener(this)
        onIndent(result.indent)

        if (recurse) {
            val delimiter = result.delimiter
            val (oP, dP) = if (delimiter == null) getOffsetterPattern() to getDeoffsetterPattern() else getOffsetterPatternFor(
                delimiter
            ) to getDeoffsetterPatternFor(delimiter)
            val oBefore = getLineBeforeCursor()
            val current = getCurrentLine()
            // Between an offsetter and its closing deoffsetter, for example Enter between braces,
            // another newline is inserted so the closer moves to its own line.
            if (oBefore != null && oP != null && oBefore.lineMatches(oP) &&
                dP != null && current != null && current.lineMatches(dP)
            )
                // recurse is not passed on here, so this can cause at most one extra newline.
                text.insertNewline(pos)
        }
    }

    private fun Editable.insertNewline(pos: Int) {
        insert(pos, "\n")
    }

    /**
     * Replaces the indent of the line after the newline at `pos` if that line
     * is a deoffset line.
     */
    private fun reindentLine(text: Editable, pos: Int) {
        if (text[pos] != '\n')
            throw IllegalArgumentException("the passed pos does not refer to a new line")
        try {
            val regex = Regex("[^\t ]")
            val indentEnd = indexOfRegex(regex, pos + 1, text)
            // If the line has only whitespace, indexOfRegex returns -1 and subSequence throws; the
            // catch block below handles it.
            val indent = text.subSequence(pos + 1, indentEnd).toString()
            val lineEnd = indexOfChar('\n', indentEnd, text).let { if (it == -1) text.length else it }
            val currentLine = text.subSequence(indentEnd, lineEnd)
            if (currentLine isDeoffsetLine null) {
                // Replaces only when the indent differs, so an unchanged indent causes no extra
                // edit event.
                val newIndent = computeIndent(pos).indent
                if (indent != newIndent) {
                    text.replace(pos + 1, indentEnd, newIndent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the whitespace before `pos` after a whitespace character was deleted
     * there, then re-indents the line if it now starts right after a newline and
     * should carry an indent. Does nothing if line skipping is disabled.
     *
     * @param text the raw text
     * @param pos the position of the **deleted** character
     * @param char the deleted character
     */
    private fun unindentBeforeChar(text: Editable, pos: Int, char: Char) {
        // A deleted newline counts as one line crossed already.
        var linesBack = if (char == '\n') 1 else 0
        var stopIndex = -1
        var seekIndex = pos - 1
        if (lineSkippingDisabled) return
        while (seekIndex >= 0) {
            when (text[seekIndex]) {
                '\n' -> if (++linesBack == 1) {
                    val indent = computeIndent(seekIndex).indent
                    // When more whitespace is present than the computed indent for this line, the
                    // excess stops just after that indent, so only the extra is removed.
                    if (pos - seekIndex > indent.length) {
                        stopIndex = seekIndex + indent.length + 1
                        break
                    }
                } else {
                    stopIndex = seekIndex + 1
                    break
                }
                ' ', '\t' -> {}
                else -> {
                    stopIndex = seekIndex + 1
                    break
                }
            }
            // Every whitespace character passed moves the stop point back; the cases that break
            // set their own stop point first.
            stopIndex = seekIndex
            --seekIndex
        }

        //if the stop point is not found or there ain't any newlines, abort here
        if (stopIndex == -1 || linesBack == 0) return

        text.delete(stopIndex, pos)

        //re-indent the line if necessary
        if (stopIndex > 0 && text[stopIndex - 1] == '\n') {
            val nlPos = stopIndex - 1
            if (computeIndent(nlPos).indent.isNotEmpty()) {
                indent(text, nlPos)
            }
        }
    }
}
