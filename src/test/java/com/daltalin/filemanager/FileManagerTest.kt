package com.daltalin.filemanager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileManagerTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun write(file: File, text: String) = file.apply { parentFile.mkdirs(); writeText(text) }

    @Test fun incrementNameAndFindAvailableFile() {
        assertEquals("a(1).txt", FileManager.incrementName("a.txt"))
        assertEquals("a(4).txt", FileManager.incrementName("a(3).txt"))
        assertEquals("a(1).tar.gz", FileManager.incrementName("a.tar.gz"))
        assertEquals("Makefile(1)", FileManager.incrementName("Makefile"))
        val dir = tmp.newFolder()
        write(File(dir, "a.txt"), "1")
        write(File(dir, "a(1).txt"), "2")
        assertEquals(File(dir, "a(2).txt"), FileManager.findAvailableFile(File(dir, "a.txt")))
    }

    @Test fun copyConflicts() {
        val src = write(File(tmp.root, "src/a.txt"), "new")
        val dest = write(File(tmp.root, "dest/a.txt"), "old")
        fun copyAnswering(mode: Int?) = FileManager.copyNode(FileNode(src), dest, null,
            mode?.let { object : FileManager.OnFileConflictListener {
                override fun resolveConflict(source: PathNode, conflictFile: File) = it } })

        assertTrue(copyAnswering(FileManager.CONFLICT_SKIP))
        assertEquals("old", dest.readText())
        assertTrue(copyAnswering(FileManager.CONFLICT_RENAME))
        assertEquals("new", File(dest.parentFile, "a(1).txt").readText())
        assertEquals("old", dest.readText())
        assertTrue(copyAnswering(null))
        assertEquals("new", File(dest.parentFile, "a(2).txt").readText())
        assertTrue(copyAnswering(FileManager.CONFLICT_REPLACE))
        assertEquals("new", dest.readText())
        // a node copied onto its own path is refused
        assertFalse(FileManager.copyNode(FileNode(src), src, null, object : FileManager.OnFileConflictListener {
            override fun resolveConflict(source: PathNode, conflictFile: File) = FileManager.CONFLICT_REPLACE }))
    }

    @Test fun copyAndDeleteRecursively() {
        val root = File(tmp.root, "tree")
        write(File(root, "x/y/z.txt"), "z")
        File(root, "empty").mkdirs()
        val copy = File(tmp.root, "copy")
        assertTrue(FileManager.copyNode(FileNode(root), copy))
        assertEquals("z", File(copy, "x/y/z.txt").readText())
        assertTrue(File(copy, "empty").isDirectory)
        assertEquals(1L, FileManager.calculateSize(copy))

        assertTrue(FileManager.deleteRecursively(root))
        assertFalse(root.exists())
        assertFalse(FileManager.deleteRecursively(File(tmp.root, "missing")))
    }

    @Test fun searchMatchesWholeNamesBelowTheFolder() {
        write(File(tmp.root, "s/a.txt"), "")
        write(File(tmp.root, "s/sub/b.txt"), "")
        write(File(tmp.root, "s/sub/b.txt.bak"), "")
        val found = ArrayList<String>()
        FileManager.findNodes(".*\\.txt", FileNode(File(tmp.root, "s")), object : FileManager.OnNodeFoundListener {
            override fun onNodeFound(node: PathNode) { found.add(node.getName()) }
        })
        assertEquals(listOf("a.txt", "b.txt"), found.sorted())
    }
}
