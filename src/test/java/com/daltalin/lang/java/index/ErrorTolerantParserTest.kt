/*
 * parseText keeps what still parses. A broken statement inside f is dropped while f and g both
 * remain, and an unclosed class B is dropped while A is kept. blankLiteralsInPlace empties string
 * literals in place but keeps their quotes and the code between them.
 */
package com.daltalin.lang.java.index

import android.text.SpannableStringBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorTolerantParserTest {
    @Test
    fun dropsTheBrokenStatement() {
        val unit = ErrorTolerantParser.parseText("class A {\n  void f() {\n    int x = ;\n  }\n  void g() {}\n}\n")!!
        assertEquals(listOf("f", "g"), unit.getType(0).methods.map { it.nameAsString })
    }

    @Test
    fun dropsABlockThatIsNeverClosed() {
        val unit = ErrorTolerantParser.parseText("class A {}\nclass B x {\n")!!
        assertEquals(listOf("A"), unit.types.map { it.nameAsString })
    }

    @Test
    fun blankingLiteralsKeepsTheCodeBetweenThem() {
        val text = SpannableStringBuilder("a(\"x\", \"y\");")
        unnamed.blankLiteralsInPlace(text)
        assertEquals("a(\"\", \"\");", text.toString())
    }
}
