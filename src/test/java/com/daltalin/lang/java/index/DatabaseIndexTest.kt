/*
 * Indexes a source folder with one file, together with the fixture jar, into one database. It then
 * looks nodes up by dotted name: packages, classes, a class nested in another and a field of the
 * nested class.
 */
package com.daltalin.lang.java.index

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ClassDescriptor
import unnamed.DatabasePackageNode
import java.io.File
import java.nio.file.Files

/** Reads of the index schema: packages, classes, nested classes and members by name. */
@RunWith(RobolectricTestRunner::class)
class DatabaseIndexTest {
    @Test
    fun packagesClassesAndNestedClasses() {
        IndexTestHome.ensure()
        val dir = Files.createTempDirectory("schema").toFile()
        File(dir, "src/p").mkdirs()
        File(dir, "src/p/Outer.java").writeText("package p;\nclass Outer {\n  static class Inner { int depth; }\n}\n")
        val db = File(dir, "schema.index")
        JavaIndexer.index(arrayOf(File(dir, "src").path, IndexTestHome.fixtureJar(dir).path, db.path))
        val index = DatabaseIndex(db.path)

        val pkg = index.findNode("com.daltalin.lang.java") as DatabasePackageNode
        // The only package below com.daltalin.lang.java is index, the package of the fixture
        // class.
        assertEquals(setOf("index"), pkg.children.map { it.name }.toSet())
        assertTrue(index.findNode("com.daltalin.lang.java.index")!!.children.any { it.name == "IndexFixture" })
        // A simple class name gives every qualified name that ends in it; here there is exactly
        // one.
        assertEquals(listOf("com.daltalin.lang.java.index.IndexFixture"), index.listQualifiedNames("IndexFixture"))

        val outer = index.findNode("p.Outer") as ClassDescriptor
        assertTrue(outer.children.any { it.name == "Inner" })
        // Members of a nested class are reached by a dotted path through the outer class.
        assertEquals("depth", index.findNode("p.Outer.Inner.depth")!!.name)
    }
}
