/*
 * fixture makes sure the app home exists, then parses a jar holding IndexFixture's class file into
 * a fresh database and closes it. It reopens the file through DatabaseIndex and looks the class up
 * by its name. Each test builds its own temporary database, so no state is shared between them.
 * The tests check that generic signatures survive the round trip.
 */
package com.daltalin.lang.java.index

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ClassDescriptor
import unnamed.IndexDatabase
import unnamed.interfaces
import unnamed.superClass
import unnamed.type
import unnamed.typeParameters
import java.io.File
import java.nio.file.Files

/** Generic signatures read by ClassParser, written to the index and read back. */
@RunWith(RobolectricTestRunner::class)
class ClassParserTest {
    private fun fixture(): ClassDescriptor {
        IndexTestHome.ensure()
        val dir = Files.createTempDirectory("sig").toFile()
        val db = File(dir, "sig.index")
        val database = IndexDatabase.openDatabase(db.path, 0)
        ClassParser(database).parseFile(IndexTestHome.fixtureJar(dir))
        database.close()
        return DatabaseIndex(db.path).findNode(IndexFixture::class.java.name) as ClassDescriptor
    }

    @Test
    fun classSignature() {
        val fixture = fixture()
        // The bound of T keeps its own type argument: Comparable<T>, not a raw Comparable.
        assertEquals("java.lang.Comparable<T>", fixture.typeParameters[0].bounds[0].qualifiedName)
        assertEquals(listOf("java.lang.Runnable"), fixture.interfaces.map { it.qualifiedName })
        // With no extends clause in the source, the superclass is still recorded as Object.
        assertEquals("java.lang.Object", fixture.superClass!!.qualifiedName)
    }

    @Test
    fun memberSignatures() {
        val fixture = fixture()
        val index = fixture.findMethod("index")!!
        assertEquals(listOf("K"), index.typeParameters.map { it.name })
        // The varargs int... parameter reads back as int[], and K stays a type-variable name.
        assertEquals(listOf("K", "int[]"), index.parameters.map { it.type!!.qualifiedName })
        assertEquals("java.util.Map<K, T>", index.returnType!!.qualifiedName)
        // The generic type of the field names is kept as List<String>.
        assertEquals("java.util.List<java.lang.String>", (fixture.getChild("names") as unnamed.FieldDescriptor).type!!.qualifiedName)
        assertEquals(listOf("T"), fixture.constructors.single().parameters.map { it.type!!.qualifiedName })
        // The @Deprecated mark on run is read from the class file.
        assertTrue(fixture.findMethod("run")!!.isDeprecated)
    }
}
