package com.daltalin.lang.java.index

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
}
