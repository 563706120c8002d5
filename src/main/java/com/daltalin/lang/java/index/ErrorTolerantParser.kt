/*
 * Parses Java source with JavaParser and, while parsing fails, repairs the text by deleting the
 * statement or block at the first reported problem, then parses again. parseFile reads a file into
 * a string, parseText wraps it in an Editable, and parseEditable runs the parse-and-repair loop.
 * recoverFromProblem converts the problem's line and column into a character offset, counting a
 * tab as 8 columns to match the parser's tab size. It keeps that offset with a span while comments
 * and literals are removed, then deletes from findStatementStart to findStatementEnd. Each repair
 * edits the given Editable in place.
 */
package com.daltalin.lang.java.index

import android.annotation.TargetApi
import android.os.Build
import android.text.Editable
import android.text.SpannableStringBuilder
import com.github.javaparser.JavaParser
import com.github.javaparser.ParseStart
import com.github.javaparser.ParserConfiguration
import com.github.javaparser.Problem
import com.github.javaparser.Providers
import com.github.javaparser.ast.CompilationUnit
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.util.regex.Matcher
import java.util.regex.Pattern
import unnamed.LineOffsetsKt
import unnamed.blankLiteralsInPlace
import unnamed.removeComments

@TargetApi(Build.VERSION_CODES.N)
object ErrorTolerantParser {
    val linePattern = Pattern.compile(
            ".*?line +(\\d+).*?column +(\\d+)", Pattern.DOTALL)

    fun parseFile(file: File): CompilationUnit? {
        return FileInputStream(file).use {
            val baos = ByteArrayOutputStream()
            it.copyTo(baos)
            parseText(baos.toString())
        }
    }

    /**
     * Returns the end of the last ';', '{' or '}' that starts at or before cursor, or 0 if there
     * is none. E.g. "a;b{c" with cursor 4 returns 4, just after '{'.
     */
    fun findStatementStart(cursor: Int, text: CharSequence): Int {
        val matcher = Pattern.compile("[;{}]").matcher(text)
        var result = 0
        while (matcher.find(result)) {
            if (matcher.start() > cursor) break
            result = matcher.end()
        }
        return result
    }

    fun parseText(text: String): CompilationUnit? {
        return parseEditable(SpannableStringBuilder(text))
    }

    fun parseEditable(text: Editable): CompilationUnit? {
        // The tab size here must equal the 8 that recoverFromProblem adds for each tab, or the
        // computed offset drifts.
        val parser = JavaParser(ParserConfiguration().setTabSize(8))
        var i = 0
        // The i > 10 check comes before the increment, so at most 12 parses and 11 repairs run
        // before null is returned.
        while (true) {
            try {
                val inputStream = ByteArrayInputStream(
                        text.toString().toByteArray(Charsets.UTF_8))
                val result = parser.parse(ParseStart.COMPILATION_UNIT,
                        Providers.provider(inputStream))
                if (result.isSuccessful) {
                    return result.result.orElse(null)
                } else if (i > 10) {
                    break
                }

                i++

                val problem = result.problems.firstOrNull() ?: break
                recoverFromProblem(text, problem)
            } catch (th: Throwable) {
                th.printStackTrace()
                break
            }

        }
        return null
    }

    fun recoverFromProblem(editable: Editable, problem: Problem) {
        // The location is rewritten as "line L, column C" and matched with linePattern; a problem
        // without a location gives an empty string, which does not match.
        val matcher = linePattern.matcher(problem.location.flatMap { it.begin.range }.map<String> {
            "line ${it.begin.line}, column ${it.begin.column}"
        }.orElse(""))

        if (!matcher.find())
            throw IllegalStateException("Unsupported throwable")

        // The line becomes 0-based for getLineStart, while the column stays 1-based for the walk
        // below.
        val line = Integer.parseInt(matcher.group(1)) - 1
        val column = Integer.parseInt(matcher.group(2))

        var onChar = LineOffsetsKt.getLineStart(editable, line)
        var i = 0
        // Walks the line, adding 8 for a tab and 1 for any other character. E.g. column 10 on a
        // line starting "\tx" stops at offset 2, just after the x.
        while (i < column - 1) {
            val c = editable[onChar]
            if (c == '\t') {
                i += 8
            } else {
                i++
            }

            onChar++
        }

        // A zero-length span marks the problem offset, so the later edits move it along with the
        // text.
        val span = Any()
        editable.setSpan(span,
                onChar,
                onChar,
                Editable.SPAN_EXCLUSIVE_INCLUSIVE)

        // These run before the delimiter scan, so the ';', '{' and '}' searches operate on the
        // text left after comments are removed and literals are blanked.
        removeComments(editable)
        blankLiteralsInPlace(editable)

        val statementStart = findStatementStart(editable.getSpanStart(span), editable)
        editable.delete(statementStart, findStatementEnd(statementStart, editable))
    }

    /**
     * A '{' extends the deletion through its matching '}', and a ';' is deleted with the
     * statement. A '}' is kept, so the enclosing block stays closed, and with no delimiter the
     * deletion runs to the end of text.
     */
    fun findStatementEnd(cursor: Int, text: CharSequence): Int {
        val matcher = Pattern.compile("[;{}]|\\z").matcher(text)
        matcher.find(cursor)
        return when {
            matcher.group() == "{" -> minOf(findBlockEnd(matcher) + 1, text.length)
            matcher.group() == "}" -> matcher.start()
            matcher.group() == ";" -> matcher.end()
            else -> matcher.start()
        }
    }

    /**
     * Starts at depth 1 because the opening brace is already matched. A block that is never
     * closed ends at the end of text.
     */
    fun findBlockEnd(matcher: Matcher): Int {
        var i = 1
        do {
            // find() continues after the '{' already matched by findStatementEnd. The returned
            // start is that of the closing '}', and the caller adds 1.
            matcher.find()
            if (matcher.group() == "{") {
                i++
            } else if (matcher.group() == "}") {
                i--
            } else if (matcher.group().isEmpty()) {
                return matcher.start()
            }
        } while (i != 0)

        return matcher.start()
    }

    @JvmStatic
    fun main(args: Array<String>) {
        // Parses the file named by the first argument and discards the result.
        parseFile(File(args[0]))
    }
}
