/*
 * Scans source-like text to match bracket pairs, search and split while skipping bracketed groups,
 * find the ends of literals, blank literals, remove comments, and read package and class names.
 * findClosingEncloser is the shared step that indexOfIgnoringFrom and splitIgnoringEnclosed use to
 * jump over a group. countArguments and indexOfCharIgnoring build on indexOfIgnoringFrom.
 */
package unnamed

import android.text.Editable
import java.util.regex.Matcher
import java.util.regex.Pattern

val multiLineComment = Pattern.compile("""/\*.*?\*/""", Pattern.DOTALL)
val singleLineComment = Pattern.compile("""//[^\n]*""")

/**
 * Returns the index where the opener/closer count first falls back to zero, or -1 if it never
 * does. Example: "(a(b))" from 0 counts 1,1,2,2,1,0 and gives 5.
 */
fun findClosingEncloser(enclosers: CharSequence, start: Int, text: CharSequence): Int {
    if (enclosers.length > 2 || enclosers.length < 2) throw IllegalArgumentException("Pass two matching enclosers")
    var encloserCount = 0
    val opener = enclosers[0]
    val closer = enclosers[1]
    if (text[start] != opener) throw IllegalArgumentException("The char at the passed position should be $opener")
    (start..text.length-1).forEach {
        if (text[it] == opener) encloserCount++
        else if (text[it] == closer) encloserCount--
        if (encloserCount == 0) return it
    }
    return -1
}

/**
 * Backward mirror of findClosingEncloser: "(a(b))" from 5 counts 1,2,2,1,1,0 and gives 0.
 */
fun findOpeningEncloser(enclosers: String, end: Int, text: CharSequence): Int {
    if (enclosers.length > 2 || enclosers.length < 2) throw IllegalArgumentException("Pass two matching enclosers")
    var encloserCount = 0
    val (opener, closer) = enclosers.toCharArray()
    if (text[end] != closer) throw IllegalArgumentException("The char at the passed position should be $closer")
    (end downTo 0).forEach {
        if (text[it] == opener) encloserCount--
        else if (text[it] == closer) encloserCount++
        if (encloserCount == 0) return it
    }
    return -1
}

//could use a bit refactoring
fun indexOfIgnoringFrom(substring: String, text: CharSequence, ignore: CharSequence, from: Int): Int {
    if (ignore.length != 2) throw IllegalArgumentException("Pass two matching enclosers to ignore")
    var i = 0
    var indexOfNext = -1
    val opener = ignore[0]
    val m = Pattern.compile(substring, Pattern.LITERAL).matcher(text)
    if (m.find(from)) indexOfNext = m.start()
    else return -1
    while (i < text.length) {
        when {
            text[i] == opener -> {
                i = findClosingEncloser(ignore, i, text)
                if (i == -1) return -1
            }
            i == indexOfNext -> return indexOfNext
            i > indexOfNext -> {
                if (!m.find(i)) return -1
                indexOfNext = m.start()
                // Offsets the i++ below so that position i is tested against the new candidate.
                i--
            }
        }
        i++
    }
    return -1
}

fun indexOfChar(char: Char, start: Int, text: CharSequence): Int {
    (start..text.length-1).forEach { if (text[it] == char) return it }
    return -1
}

fun lastIndexOfChar(char: Char, start: Int, text: CharSequence): Int {
    (start downTo 0).forEach { if (text[it] == char) return it }
    return -1
}

/**
 * The lazy group drops trailing spaces, so "package a.b ;" gives a.b.
 */
fun parsePackageName(text: CharSequence): String {
    val matcher = Pattern.compile("""package +(.*?) *;""").matcher(text)
    return if (matcher.find()) {
        matcher.group(1)
    } else {
        "default"
    }
}

/**
 * "class Foo<T>" gives Foo, because the lazy group ends at the first word boundary.
 */
fun parseClassName(text: CharSequence): String? {
    val m = Pattern.compile("""class +(.+?)\b""").matcher(text)
    return if (m.find()) m.group(1) else null
}

fun parentFqName(fqname: String): String? {
    return if (fqname.lastIndexOf('.') != -1) {
        fqname.substring(0, fqname.lastIndexOf('.'))
    } else null
}

/**
 * A zero or negative count gives an empty string.
 */
operator fun CharSequence.times(times: Int): CharSequence {
    val builder = StringBuilder()
    (0..times - 1).forEach { builder.append(this) }
    return builder.toString()
}

fun indexOfIgnoring(substring: String, text: CharSequence, ignore: CharSequence)
        = indexOfIgnoringFrom(substring, text, ignore, 0)

fun indexOfCharIgnoring(char: Char, text: CharSequence, ignore: CharSequence)
        =  indexOfIgnoring(char.toString(), text, ignore)

/**
 * Removes one trailing rhs: "Foo.java" - ".java" gives "Foo".
 */
operator fun String.minus(rhs: CharSequence) = if (endsWith(rhs)) substring(0, length - rhs.length) else this

// counts the commas that are not enclosed in parentheses
fun countArguments(text: CharSequence): Int {
    var argumentCount = 0
    var lastIndex = indexOfCharIgnoring(',', text, "()")
    while (lastIndex != -1) {
        argumentCount++
        lastIndex = indexOfIgnoringFrom(",", text, "()", lastIndex + 1)
    }
    return argumentCount
}

/**
 * The builder must not be empty.
 */
fun StringBuilder.deleteLastChar() { deleteCharAt(length - 1) }

/**
 * Keeps the last match start that lies below before. With \. on "a.b.c" and before 3, it gives 1.
 */
fun lastIndexOfRegexBefore(before: Int, regex: String, text: CharSequence): Int {
    val m = Pattern.compile(regex).matcher(text)
    var lastIndex = -1
    while (m.find() && m.start() < before) lastIndex = m.start()
    return lastIndex
}

/**
 * A match inside a group is passed over while the group is jumped, so "," on "a,f(b,c),d" with
 * "()" gives a, f(b,c) and d. With no match at all, the whole text is the only part.
 */
fun splitIgnoringEnclosed(text: CharSequence, pattern: String, ignore: String): Array<String> {
    if (ignore.length != 2) throw IllegalArgumentException("Pass two matching enclosers to ignore")
    val ignoreOpen = ignore[0]
    val m = Pattern.compile(pattern).matcher(text)
    val parts = mutableListOf<String>()
    if (!m.find()) {
        parts.add(text.toString())
    } else {
        var start = 0
        var i = 0
        while (i < text.length) {
            if (text[i] == ignoreOpen) {
                i = findClosingEncloser(ignore, i, text)
                if (i == -1) {
                    parts.add(text.subSequence(start, text.length).toString())
                    break
                }
            } else if (i > m.start() && !m.find(i)) {
                parts.add(text.subSequence(start, text.length).toString())
                break
            } else if (i == m.start()) {
                parts.add(text.subSequence(start, i).toString())
                start = m.end()
                if (!m.find(start)) {
                    parts.add(text.subSequence(start, text.length).toString())
                    break
                } else i = start - 1
            }
            i++
        }
    }
    return parts.toTypedArray()
}

/**
 * Leaves matcher on the last match that starts before before, so start() and group() report it, or
 * resets it if there is none. Dots in "a.b.c" with before 4 leave it at 3.
 */
fun seekMatcherBefore(before: Int, matcher: Matcher) {
    var lastMatch = -1
    while (matcher.find()) {
        if (matcher.start() < before) lastMatch = matcher.start() else break
    }
    if (lastMatch == -1) {
        matcher.reset()
    } else {
        matcher.find(lastMatch) // reset and find
    }
}

fun stripComments(text: CharSequence): CharSequence {
    var textToStrip = multiLineComment.matcher(text).replaceAll("")
    textToStrip = singleLineComment.matcher(textToStrip).replaceAll("")
    return textToStrip
}

/**
 * A new matcher is built after each delete because the text has changed.
 */
fun removeComments(text: Editable) {
    while (true) {
        val m = multiLineComment.matcher(text)
        if (m.find(0)) {
            text.delete(m.start(), m.end())
        } else break
    }
    while (true) {
        val m = singleLineComment.matcher(text)
        if (m.find(0)) {
            text.delete(m.start(), m.end())
        } else break
    }
}

/**
 * Expects start at "(": "f(a(b))" from 1 gives 6.
 */
fun findMatchingParen(start: Int, text: CharSequence): Int {
    val m = Pattern.compile("""\(|\)""").matcher(text)
    var openCount = 0; var i = start
    while (m.find(i)) {
        if (m.group() == "(") openCount++ else openCount--
        i = m.end()
        if (openCount == 0) return m.start()
    }
    return -1
}

fun indexOfRegex(c: Regex, start: Int = 0, text: CharSequence)
    = c.toPattern().matcher(text).run { if (find(start)) this.start() else -1 }

/**
 * A backslash skips the next character, so for quote, a, backslash, quote, b, quote from 0 the
 * result is 5. Past the end, text[i] throws; the exception is printed and -1 is returned.
 */
fun findEndOfDoubleQuote(start: Int, text: CharSequence): Int {
    if (text[start] != '"') throw IllegalArgumentException("$start does not point to a double quote")
    var i = start + 1
    try {
        while (start < text.length) when {
            text[i] == '"' -> return i
            text[i] == '\\' -> { i++; i++ }
            else -> i++
        }
    } catch (e: Exception) { e.printStackTrace() }
    return -1
}

/**
 * The text '\'' from 0 gives 3.
 */
fun findEndOfSingleQuote(start: Int, text: CharSequence): Int {
    if (text[start] != '\'') throw IllegalArgumentException("$start does not point to a single quote")
    var i = start + 1
    try {
        while (start < text.length) when {
            text[i] == '\'' -> return i
            text[i] == '\\' -> { i++; i++ }
            else -> i++
        }
    } catch (e: Exception) { e.printStackTrace() }
    return -1
}

/**
 * An empty "" is left as it is, since one non-quote character is required. The lookahead skips
 * char literals that already start with ?.
 */
fun replaceLiterals(text: CharSequence): CharSequence {
    return text.replace(Regex("\"[^\"].*?\""), "\"\"")
            .replace(Regex("'(?!\\?).+?'"), "'?'")
}

/**
 * from moves past the inserted "" or '?' so that the replacement is not matched again.
 */
fun blankLiteralsInPlace(text: Editable) {
    val m = Pattern.compile("\".+?\"|'(?!\\?).+?'")
    var from = 0
    while (true) {
        val matcher = m.matcher(text)
        if (matcher.find(from)) {
            val s = matcher.start()
            if (text[s] == '\"') {
                text.replace(s, matcher.end(), "\"\"")
                from = s + 2
            } else { //case char
                text.replace(s, matcher.end(), "'?'")
                from = s + 3
            }
        } else break
    }
}

/**
 * Walks left over characters that match ignore, testing regex first. With regex null it returns
 * the first other index: "foo  " from 4 with ignore \s gives 2. With regex set, any other
 * character gives -1.
 */
fun lastIndexOfSkipping(regex: Regex? = null, start: Int, text: CharSequence, ignore: Regex): Int {
    var i = start
    while (i >= 0) {
        if (regex != null && regex.matches(text[i].toString()))
            return i
        else if (ignore.matches(text[i].toString()))
            i--
        else {
            return if (regex == null) i else -1
        }
    }
    return -1
}

fun matches(c: Char, regex: Regex) = regex.matches(c.toString())

/**
 * Returns false when subText would run past the end.
 */
fun CharSequence.containsAt(start: Int, subText: CharSequence): Boolean {
    if (subText.length + start > length) return false
    (start..start + subText.length - 1).forEach {
        if (subText[it - start] != this[it]) return false
    }
    return true
}

fun containsChar(c: Char, vararg characters: Char): Boolean {
    characters.forEach {
        if (c == it) return true
    }
    return false
}
