package com.daltalin.filemanager.zip

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ZipToolTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun zipsAndUnzipsAFolder() {
        val dir = File(tmp.root, "notes")
        File(dir, "sub").mkdirs()
        File(dir, "sub/todo.txt").writeText("milk")
        val zip = File(tmp.root, "notes.zip")
        ZipTool.main(arrayOf("-z", dir.path, zip.path))
        val out = File(tmp.root, "unzipped")
        ZipTool.main(arrayOf("-u", zip.path, out.path))
        assertEquals("milk", File(out, "notes/sub/todo.txt").readText())
    }
}
