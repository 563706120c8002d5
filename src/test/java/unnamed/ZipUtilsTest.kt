package unnamed

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ZipUtilsTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun roundTripKeepsFilesAndEmptyFolders() {
        val dir = File(tmp.root, "project")
        File(dir, "src/main").mkdirs()
        File(dir, "src/main/a.c").writeText("int main() { return 0; }")
        File(dir, "empty").mkdirs()
        val bytes = ByteArray(3_000_000) { (it % 251).toByte() }
        File(dir, "data.bin").writeBytes(bytes)
        val zip = File(tmp.root, "project.zip")
        var progress = 0L
        ZipUtils.INSTANCE.compress(listOf(dir), FileOutputStream(zip)) { progress += it }
        assertEquals(3_000_000L + 24, progress)

        val out = File(tmp.root, "out")
        ZipUtils.INSTANCE.unzip(zip, out)
        assertEquals("int main() { return 0; }", File(out, "project/src/main/a.c").readText())
        assertArrayEquals(bytes, File(out, "project/data.bin").readBytes())
        assertTrue(File(out, "project/empty").isDirectory)
    }

    @Test fun unzipSkipsEntriesOutsideTheFolder() {
        val zip = File(tmp.root, "evil.zip")
        ZipOutputStream(FileOutputStream(zip)).use {
            it.putNextEntry(ZipEntry("../evil.txt")); it.write(1); it.closeEntry()
            it.putNextEntry(ZipEntry("ok.txt")); it.write(2); it.closeEntry()
        }
        val out = File(tmp.root, "out")
        ZipUtils.INSTANCE.unzip(zip, out)
        assertTrue(File(out, "ok.txt").exists())
        assertFalse(File(tmp.root, "evil.txt").exists())
    }
}
