/*
 * Scanners here recognise string and character literals and line, block and nested comments at an
 * offset, returning the range they cover or null when none starts there. findClosingSequence jumps
 * over those ranges while counting openers against closers, and the Int helpers move an offset
 * past blanks, one newline or one comment.
 */
@file:JvmName("CodeSkipper")
package unnamed

val stringLiteral = asPattern { str, i ->
    if (str[i] != '"') return@asPattern null
    var j = i + 1
    // A backslash skips the next character, so an escaped quote does not end the literal: for
    // "a\"b" at 0 the range is 0..6, ending just past the final quote.
    while (j < str.length) {
        when (str[j]) {
            '"', '\n' -> {
                j++
                break
            }
            '\\' -> j++ // skip a char
        }
        j++
    }
    i..j
}
val charLiteral = asPattern { str, i ->
    var j = i + 1
    if (str[i] != '\'') return@asPattern null
    // Only one-character escapes fit. 'a' gives 0..3 and '\n' gives 0..4, while a longer escape
    // fails the closing-quote check and returns null.
    j += if (str[j] == '\\') 2 else 1
    if (str[j++] != '\'') return@asPattern null
    i..j
}
val unterminatedQuote = asPattern { str, i ->
    if (str[i] != '\'') return@asPattern null
    var j = i + 1
    while (j < str.length) {
        when (str[j]) {
            '"', '\n' -> {
                j++
                break
            }
            '\\' -> j++ // skip a char
        }
        j++
    }
    i..j
}
val blockComment = asPattern { str, i ->
    var j = i + 1
    if (str[i] != '/') return@asPattern null
    if (str[j++] != '*') return@asPattern null
    while (j < str.length) {
        if (str[j] == '*' && str.getOrNull(j + 1) == '/') {
            j += 2
            return@asPattern i..j
        }
        j++
    }
    i..j
}
val lineComment = asPattern { str, i ->
    if (!str.containsAt(i, "//")) return@asPattern null
    for (j in i + 2 until str.length) {
        // The newline is included in the range, and without one the comment runs to the end of the
        // text.
        if (str[j] == '\n') return@asPattern i..j + 1
    }
    i..str.length
}
val nestedComment = asPattern { str, i ->
    var j = i + 1
    if (str[i] != '/') return@asPattern null
    if (str[j++] != '*') return@asPattern null

    var commentDepth = 1

    while (j < str.length) {
        when {
            str[j] == '*' && str.getOrNull(j + 1) == '/' -> {
                commentDepth--
                j += 2
                if (commentDepth == 0) return@asPattern i..j
            }
            str[j] == '/' && str.getOrNull(j + 1) == '*' -> {
                commentDepth++
                j += 2
            }
            else -> j++
        }
    }

    i..j
}
fun findClosingBrace(i: Int, text: CharSequence) = findClosing('{', '}', i, text)
fun Int.skipNewline(text: CharSequence) = if (text[this] == '\n') this + 1 else this
fun Int.findClosingParen(text: CharSequence) = if (text[this] == '(') {
    findClosing('(', ')', this, text)
} else throw IllegalArgumentException("${text[this]} is not a '('")

fun Int.skipIndent(text: CharSequence): Int {
    for (i in this until text.length) {
        when (text[i]) {
            ' ', '\t' -> {}
            else -> return i
        }
    }
    // When only blanks remain, the original offset is returned rather than the text length.
    return this
}

fun findClosing(opener: Char, closer: Char, i: Int, text: CharSequence, ignore: Collection<SearchPattern> = listOf(charLiteral, stringLiteral, lineComment, blockComment)) = findClosingSequence(opener.toString(), closer.toString(), i, text, ignore)

// Returns the offset of the closer matching the opener at i, skipping ignored regions, or -1
fun findClosingSequence(opener: CharSequence, closer: CharSequence, i: Int, text: CharSequence, ignore: Collection<SearchPattern>): Int {
    if (i == text.length) return -1
    if (!text.containsAt(i, opener)) {
        throw IllegalArgumentException("There is no '$opener' at offset $i")
    }
    // ctr counts unmatched openers, and ignored regions such as literals and comments are jumped
    // over whole, so brackets inside them never count. For "(a(b)c)" at 0 the counter goes 1, 2,
    // 1, 0 and 6 is returned.
    var ctr = 1
    val iAp = IgnoreRegionFinder(ignore)
    var j = i + opener.length
    while (j < text.length) {
        when {
            iAp.isIgnored(j, text) -> j = iAp.findRegion(text, j)!!.end()
            text.containsAt(j, opener) -> {
                ctr++
                j += opener.length
            }
            text.containsAt(j, closer) -> {
                ctr--
                if (ctr == 0) return j
                j += closer.length
            }
            else -> j++
        }
    }
    return -1
}

// Returns the offset just past a comment starting at this offset, or this offset if there is none
fun Int.skipComments(text: CharSequence, doNestedComment: Boolean = true): Int {
    var off = this
    val pat = if (doNestedComment) {
        listOf(nestedComment, lineComment)
    } else listOf(nestedComment, lineComment)
    // The first pattern that matches at off supplies the region, and only one comment is skipped
    // rather than a run of them.
    pat.find { it.matchAt(off, text) }?.find(text, off)?.let { off = it.end() }
    return off
}
