/*
 * Resolves dotted chains in a small Java source against an index built from an Item class. Each
 * test indexes a fresh temporary directory. It then asks a resolver at a fixed caret for the node
 * that a chain names and checks that node's children.
 */
package unnamed

import com.daltalin.lang.java.index.DatabaseIndex
import com.daltalin.lang.java.index.IndexTestHome
import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaIndexer
import com.daltalin.lang.java.index.children
import com.daltalin.lang.java.index.name
import com.daltalin.lang.java.index.qualifiedName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

/** Resolution of expression chains such as a.b().c against a project index. */
@RunWith(RobolectricTestRunner::class)
class JavaNodeResolverTest {
    private val code = "package p;\nclass Use {\n  Item field;\n  void f(Item a) {\n    a.next().parent.\n  }\n}\n"
    /**
     * The caret sits right after "parent." inside f, where the parameter a, this.field and the
     * class name Item are all in scope.
     */
    private val caret = code.indexOf("parent.") + 7

    private fun context(): JavaContext {
        IndexTestHome.ensure()
        val dir = Files.createTempDirectory("resolve").toFile()
        File(dir, "p").mkdirs()
        File(dir, "p/Item.java").writeText("package p;\npublic class Item {\n  public String label;\n  public Item parent;\n  public Item next() { return this; }\n  public static int count;\n}\n")
        val db = File(dir, "p.index")
        // Indexes the source directory into p.index before the context opens it.
        JavaIndexer.index(arrayOf(dir.path, db.path))
        return JavaContext().apply { setIndex(DatabaseIndex(db.path)) }
    }

    @Test
    fun resolvesMethodResultMembers() {
        // a is an Item, next() returns Item and parent is an Item. The children are therefore
        // Item's members, including the static count.
        val node = JavaNodeResolver(context(), caret, code).resolve(listOf("a", "next()", "parent"))!!
        assertEquals(setOf("label", "parent", "next", "count"), node.children.map { it.name }.toSet())
    }

    @Test
    fun resolvesThisFieldsAndClassNames() {
        val resolver = JavaNodeResolver(context(), caret, code)
        assertTrue(resolver.resolve(listOf("this", "field"))!!.children.any { it.name == "label" })
        assertEquals("p.Item", (resolver.resolve(listOf("Item")) as ClassDescriptor).qualifiedName)
        assertEquals(null, resolver.resolve(listOf("a", "missing")))
    }
}
