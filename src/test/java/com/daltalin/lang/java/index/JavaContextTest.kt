/*
 * findType reads type strings back into types. The checks cover arrays of primitives, wildcards
 * with a bound, parameterized types, and a bare name read as a type parameter.
 */
package com.daltalin.lang.java.index

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ArrayType
import unnamed.ParameterizedType

/** Type strings as the index stores them, read back into types. */
@RunWith(RobolectricTestRunner::class)
class JavaContextTest {
    private val context = JavaContext()

    @Test
    fun readsTypeStrings() {
        // The element type is the shared JavaPrimitive.INT instance itself, checked by identity.
        assertSame(JavaPrimitive.INT, (context.findType("int[]") as ArrayType).elementType)
        val wildcard = context.findType("? extends java.lang.Number") as WildcardType
        assertTrue(wildcard.hasUpperBound())
        // Parameterized and wildcard types print back the same string they were read from.
        assertEquals("? extends java.lang.Number", wildcard.qualifiedName)
        val map = context.findType("java.util.Map<K, java.lang.String>") as ParameterizedType
        assertEquals("java.util.Map<K, java.lang.String>", map.qualifiedName)
        // A bare single name such as K reads back as a type parameter.
        assertTrue(context.findType("K") is TypeParameter)
    }
}
