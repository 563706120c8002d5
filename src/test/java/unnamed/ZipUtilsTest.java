/*
 * Exercises ZipUtils under Robolectric, each test working inside a JUnit temporary folder. A
 * compress-then-unzip round trip must keep file contents and an empty folder and report progress.
 * A write failure in the target stream must reach the caller as IOException. The install's
 * data.zip asset must unzip into its nested folders. An entry named with "../" must not land
 * outside the target folder, while the other entries of the same archive are still extracted.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void roundTripKeepsFilesAndEmptyFolders() throws Exception {
        File dir = new File(tmp.getRoot(), "project");
        new File(dir, "src/main").mkdirs();
        Files.write(new File(dir, "src/main/a.c").toPath(), "int main() { return 0; }".getBytes());
        new File(dir, "empty").mkdirs();
        // The bytes repeat 0, 1, ..., 250, 0, ... (i % 251), so a corrupted or misplaced chunk
        // would show up in the array comparison below.
        byte[] bytes = new byte[3_000_000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i % 251);
        Files.write(new File(dir, "data.bin").toPath(), bytes);
        File zip = new File(tmp.getRoot(), "project.zip");
        // A one-element array lets the lambda add to the total, since a lambda can only capture
        // effectively final locals.
        long[] progress = new long[1];
        ZipUtils.INSTANCE.compress(Collections.singletonList(dir), new FileOutputStream(zip), n -> progress[0] += n);
        // The expected total is data.bin's 3,000,000 bytes plus the 24 characters of a.c's text
        // "int main() { return 0; }". So progress counts uncompressed file bytes, and the folders,
        // the empty one included, add nothing.
        assertEquals(3_000_000L + 24, progress[0]);

        File out = new File(tmp.getRoot(), "out");
        ZipUtils.INSTANCE.unzip(zip, out);
        assertEquals("int main() { return 0; }", new String(Files.readAllBytes(new File(out, "project/src/main/a.c").toPath())));
        assertArrayEquals(bytes, Files.readAllBytes(new File(out, "project/data.bin").toPath()));
        // The empty folder holds no file, so it comes back only if compress writes an entry for
        // the folder itself.
        assertTrue(new File(out, "project/empty").isDirectory());
    }

    @Test(expected = IOException.class) public void aFailedWriteReachesTheCaller() throws Exception {
        OutputStream full = new OutputStream() {
            @Override public void write(int b) throws IOException { throw new IOException("disk full"); }
        };
        // The callback is null, so compress has to accept a missing callback. The stream's first
        // write throws, and the test passes only if that IOException leaves compress rather than
        // being swallowed.
        ZipUtils.INSTANCE.compress(Collections.singletonList(tmp.newFile("a.txt")), full, null);
    }

    @Test public void unzipsTheDataAssetOfTheInstall() throws Exception {
        File out = new File(tmp.getRoot(), "alif");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("data.zip")) {
            // This overload reads the archive from a stream, not a file; its third argument is
            // given as null.
            ZipUtils.INSTANCE.unzip(in, out, null);
        }
        // Both files sit in subfolders of the archive, so their presence shows that nested folders
        // are created on extraction.
        assertTrue(new File(out, "text/about.html").isFile());
        assertTrue(new File(out, "etc/environment").isFile());
    }

    @Test public void unzipSkipsEntriesOutsideTheFolder() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // "../evil.txt" would resolve to the temporary root, one level above out, which is
            // where the last assert looks.
            z.putNextEntry(new ZipEntry("../evil.txt"));
            z.write(1);
            z.closeEntry();
            z.putNextEntry(new ZipEntry("ok.txt"));
            z.write(2);
            z.closeEntry();
        }
        File out = new File(tmp.getRoot(), "out");
        ZipUtils.INSTANCE.unzip(zip, out);
        assertTrue(new File(out, "ok.txt").exists());
        // The check is made in out's parent, not under out, because that is where the escaping
        // entry would have been written.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
