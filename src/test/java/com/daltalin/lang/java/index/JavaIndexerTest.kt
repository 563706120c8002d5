/*
 * Runs JavaIndexer.index on three kinds of input: a jar, a folder of class files and a folder of
 * sources. The database path is always the last argument and the inputs come before it. setUp
 * ensures the app home and gives each test a fresh temporary folder. Each test then reads the
 * result back through DatabaseIndex.
 */
package com.daltalin.lang.java.index

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ClassDescriptor
import unnamed.ownMembers
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class JavaIndexerTest {
    private lateinit var dir: File

    @Before
    fun setUp() {
        IndexTestHome.ensure()
        dir = Files.createTempDirectory("project").toFile()
    }

    @Test
    fun indexesJar() {
        val db = File(dir, "lib.index")
        JavaIndexer.index(arrayOf("-k", IndexTestHome.fixtureJar(dir).path, db.path))

        val fixture = DatabaseIndex(db.path).findNode(IndexFixture::class.java.name) as ClassDescriptor
        val members = fixture.ownMembers.map { it.name }.toSet()
        // Containment rather than equality, so members beyond these four do not fail the check.
        assertTrue(members.containsAll(listOf("COUNT", "names", "index", "run")))
    }

    @Test
    fun indexesClassFolder() {
        val name = IndexFixture::class.java.name.replace('.', '/') + ".class"
        val classFile = File(dir, "classes/$name").apply { parentFile.mkdirs() }
        // The class file is copied under a path that mirrors its package, so the folder layout
        // matches its qualified name.
        IndexFixture::class.java.classLoader.getResourceAsStream(name)!!.use { input -> classFile.outputStream().use { input.copyTo(it) } }
        val db = File(dir, "classes.index")
        JavaIndexer.index(arrayOf(File(dir, "classes").path, db.path))

        assertTrue(DatabaseIndex(db.path).findNode(IndexFixture::class.java.name) is ClassDescriptor)
    }

    @Test
    fun indexesSources() {
        val src = File(dir, "src/p").apply { mkdirs() }
        File(src, "Shape.java").writeText("package p;\npublic class Shape {\n  public int sides;\n  public double area(double scale) { return 0; }\n}\n")
        val db = File(dir, "src.index")
        JavaIndexer.index(arrayOf("-k", File(dir, "src").path, db.path))

        val shape = DatabaseIndex(db.path).findNode("p.Shape") as ClassDescriptor
        // Equality here: the source gives exactly the field and the method, with no other member
        // listed.
        assertEquals(setOf("sides", "area"), shape.ownMembers.map { it.name }.toSet())
        // a file removed from the project takes its classes out of the index on the next run
        File(src, "Shape.java").delete()
        // Same arguments and the same database file as the first run.
        JavaIndexer.index(arrayOf("-k", File(dir, "src").path, db.path))
        assertEquals(null, DatabaseIndex(db.path).findNode("p.Shape"))
    }
}
