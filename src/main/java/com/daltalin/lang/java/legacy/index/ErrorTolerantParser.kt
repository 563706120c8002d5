/*
 * Parses Java source even when it has syntax errors. It tries IndexReader on the text, and on
 * failure reads the line and column from the error message and deletes the statement around that
 * spot. Then it tries again. The text is held as an Editable so a span can follow the error
 * position while sanitize and normalize edit it.
 */
package com.daltalin.lang.java.legacy.index

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.util.regex.Matcher
import java.util.regex.Pattern

import unnamed.FileReader
import unnamed.IndexDocument
import unnamed.IndexReader
import unnamed.lineOffset
import unnamed.normalize
import unnamed.sanitize

object ErrorTolerantParser {
	private val LINE_COLUMN_PATTERN = Pattern.compile(".*?line +(\\d+).*?column +(\\d+)", Pattern.DOTALL)
	
	@JvmStatic
	public fun main (args : Array<String>) {
		parseFile(File(args[0]))
	}
	
	/**
	 * Reads the whole file into memory; buffer.toString() decodes with the platform default
	 * charset, and the stream is closed even if parsing throws.
	 */
	public fun parseFile (file : File) : IndexDocument? {
		var stream : FileInputStream? = null;
		try {
			stream = FileInputStream(file)
			val buffer = ByteArrayOutputStream()
			
			FileReader.copy(stream, buffer)
			
			val text = buffer.toString()
			
			return parseText(text);
		} finally {
			stream?.close()
		}
	}
	
	/**
	 * Returns the end of the last ';', '{' or '}' starting at or before offset, or 0; for "a;b{c"
	 * and offset 4 that is 4, just after '{'.
	 */
	private fun findBoundaryBefore(offset: Int, seq: CharSequence): Int {
		val matcher = Pattern.compile("[;{}]").matcher(seq)
		var result = 0

		while (matcher.find(result) && matcher.start() <= offset) {
			result = matcher.end()
		}

		return result
	}

	fun parseText(text: String): IndexDocument? {
		return parseEditable(SpannableStringBuilder(text))
	}
	
	/**
	 * Edits text in place; with tryNum checked before incrementing, eleven repairs are tried and
	 * the twelfth failure returns null.
	 */
	fun parseEditable(text : Editable) : IndexDocument? {
		var tryNum = 0;
		while (true) {
			try {
				return IndexReader.parse(ByteArrayInputStream(text.toString().toByteArray(Charsets.UTF_8)));
			} catch (any : Throwable) {
				if (tryNum > 10) {
					return null
				}
				
				tryNum++
				
				try {
					repairError(text, any);
				} catch (exception : Exception) {
					exception.printStackTrace()
					return null
				}
			}
		}
	}
	
	fun repairError(text : Editable, any : Throwable) {
		val regex = LINE_COLUMN_PATTERN
		
		// Only errors whose message names a line and then a column can be repaired.
		val matcher = regex.matcher(any.message)
		
		if (!matcher.find()) throw IllegalStateException("Unsupported throwable");
		
		// Lines are taken as 1-based and turned 0-based for lineOffset, while column stays
		// 1-based.
		val line = matcher.group(1).toInt() - 1;
		val column = matcher.group(2).toInt();
		
		var offset = text.lineOffset(line);
		
		// Tabs count as 8 columns in the reported position
		var x = 0;
		// For column 10 on a line "\tfoo", the tab adds 8 and 'f' adds 1, leaving offset 2 on the
		// first 'o'.
		while (x < column - 1) {
			if (text[offset] == '\t') {
				x += 8;
			} else x++;
			
			offset++;
		}
		
		// Span keeps track of the error position while the text is modified
		val tag = Object()
		text.setSpan(tag, offset, offset, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
		
		text.sanitize()
		text.normalize()
		
		val start = text.getSpanStart(tag)
		
		val delStart = findBoundaryBefore(start, text)
		val delEnd = findStatementEnd(delStart, text)
		
		// Deletes from the previous boundary to the statement end, taking a whole nested block if
		// the statement opens one.
		text.delete(delStart, delEnd)
	}
	
	/**
	 * A '{' takes the block through its matching '}', a ';' is kept inside the deletion, and a '}'
	 * or the end of text stops just before it so the enclosing block stays closed.
	 */
	private fun findStatementEnd(offset: Int, text: CharSequence): Int {
		val matcher = Pattern.compile("[;{}]|\\z")
			.matcher(text)
		
		matcher.find(offset)
		
		return when (matcher.group()) {
			"{" -> minOf(findBlockEnd(matcher) + 1, text.length)
			"}" -> matcher.start()
			";" -> matcher.end()
			else -> matcher.start()
		}
	}
	
	/**
	 * Depth counts nested braces from the already-consumed '{'; the returned offset is that of the
	 * matching '}', or the end of text if the block is never closed.
	 */
	private fun findBlockEnd(matcher: Matcher): Int {
		var depth = 1
		while (true) {
			matcher.find()
			
			when (matcher.group()) {
				"{" -> depth++
				"}" -> depth--
				"" -> return matcher.start()
			}
			
			if (depth == 0) break
		}
		return matcher.start()
	}
}
