/*
 * Drives ZipTool.main like a command line: "-z folder zipfile" packs and "-u zipfile outfolder"
 * unpacks. The archive keeps the folder's own name as its top entry, so the file comes back under
 * unzipped/notes/.
 */
package com.daltalin.filemanager.zip;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ZipToolTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void zipsAndUnzipsAFolder() throws Exception {
        File dir = new File(tmp.getRoot(), "notes");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "sub/todo.txt").toPath(), "milk".getBytes());
        File zip = new File(tmp.getRoot(), "notes.zip");
        ZipTool.main(new String[] {"-z", dir.getPath(), zip.getPath()});
        File out = new File(tmp.getRoot(), "unzipped");
        ZipTool.main(new String[] {"-u", zip.getPath(), out.getPath()});
        assertEquals("milk", new String(Files.readAllBytes(new File(out, "notes/sub/todo.txt").toPath())));
    }
}
