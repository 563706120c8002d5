/*
 * Exercises the file manager's companion helpers directly on a temporary folder: name numbering,
 * conflict handling during copy, recursive copy, delete and size, and regex search. The write and
 * read helpers set up small trees and check contents. copyAnswering wraps copyNode with a conflict
 * callback that gives one fixed answer, so each copy step can pick how a clash is handled.
 */
package com.daltalin.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Missing parent folders are created first, so a path such as "src/a.txt" can be written in
     * one call.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * A null mode passes no callback at all; otherwise the lambda ignores both arguments and
     * returns the same mode for every conflict.
     */
    private static boolean copyAnswering(File src, File dest, Integer mode) {
        return FileManager.Companion.copyNode(new FileNode(src), dest, null,
            mode == null ? null : (source, conflictFile) -> mode);
    }

    @Test public void incrementNameAndFindAvailableFile() throws IOException {
        FileManager.Companion fm = FileManager.Companion;
        // The number goes before the first dot, so "a.tar.gz" becomes "a(1).tar.gz". An existing
        // "(3)" is raised to "(4)", and a name with no dot gets the number at its end.
        assertEquals("a(1).txt", fm.incrementName("a.txt"));
        assertEquals("a(4).txt", fm.incrementName("a(3).txt"));
        assertEquals("a(1).tar.gz", fm.incrementName("a.tar.gz"));
        assertEquals("Makefile(1)", fm.incrementName("Makefile"));
        File dir = tmp.newFolder();
        write(new File(dir, "a.txt"), "1");
        write(new File(dir, "a(1).txt"), "2");
        // Both a.txt and a(1).txt exist, so the first free name is a(2).txt.
        assertEquals(new File(dir, "a(2).txt"), fm.findAvailableFile(new File(dir, "a.txt")));
    }

    @Test public void copyConflicts() throws IOException {
        FileManager.Companion fm = FileManager.Companion;
        File src = write(new File(tmp.getRoot(), "src/a.txt"), "new");
        File dest = write(new File(tmp.getRoot(), "dest/a.txt"), "old");

        // Each step relies on the files the previous one left. Skip keeps "old". Rename writes to
        // a(1).txt. With no callback the copy still succeeds and lands in a(2).txt, as a rename
        // would. Replace then overwrites dest.
        assertTrue(copyAnswering(src, dest, fm.getCONFLICT_SKIP()));
        assertEquals("old", read(dest));
        assertTrue(copyAnswering(src, dest, fm.getCONFLICT_RENAME()));
        assertEquals("new", read(new File(dest.getParentFile(), "a(1).txt")));
        assertEquals("old", read(dest));
        assertTrue(copyAnswering(src, dest, null));
        assertEquals("new", read(new File(dest.getParentFile(), "a(2).txt")));
        assertTrue(copyAnswering(src, dest, fm.getCONFLICT_REPLACE()));
        assertEquals("new", read(dest));
        // a node copied onto its own path is refused
        assertFalse(copyAnswering(src, src, fm.getCONFLICT_REPLACE()));
    }

    @Test public void copyAndDeleteRecursively() throws IOException {
        FileManager.Companion fm = FileManager.Companion;
        File root = new File(tmp.getRoot(), "tree");
        write(new File(root, "x/y/z.txt"), "z");
        new File(root, "empty").mkdirs();
        File copy = new File(tmp.getRoot(), "copy");
        assertTrue(fm.copyNode(new FileNode(root), copy));
        assertEquals("z", read(new File(copy, "x/y/z.txt")));
        assertTrue(new File(copy, "empty").isDirectory());
        // One byte comes from "z"; the empty folder adds nothing to the size.
        assertEquals(1L, fm.calculateSize(copy));

        assertTrue(fm.deleteRecursively(root));
        assertFalse(root.exists());
        // A path that doesn't exist reports false rather than success.
        assertFalse(fm.deleteRecursively(new File(tmp.getRoot(), "missing")));
    }

    @Test public void searchMatchesWholeNamesBelowTheFolder() throws Exception {
        write(new File(tmp.getRoot(), "s/a.txt"), "");
        write(new File(tmp.getRoot(), "s/sub/b.txt"), "");
        write(new File(tmp.getRoot(), "s/sub/b.txt.bak"), "");
        List<String> found = new ArrayList<>();
        // The pattern must match the whole name. "b.txt.bak" contains a match for .*\.txt but is
        // not reported, while b.txt in a subfolder is.
        FileManager.Companion.findNodes(".*\\.txt", new FileNode(new File(tmp.getRoot(), "s")), node -> found.add(node.getName()));
        Collections.sort(found);
        assertEquals(Arrays.asList("a.txt", "b.txt"), found);
    }
}
