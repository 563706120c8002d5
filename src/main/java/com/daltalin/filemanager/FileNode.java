package com.daltalin.filemanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A file or folder on disk.
 */
public class FileNode extends PathNode {

    private static final long serialVersionUID = 1L;

    private final File file;

    public FileNode(File file) {
        this.file = file;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public PathNode getParent() {
        File parent = file.getParentFile();
        return parent == null ? null : new FileNode(parent);
    }

    @Override
    public Collection<PathNode> getChildren() {
        File[] files = file.listFiles();
        if (files == null) return Collections.emptyList();
        ArrayList<PathNode> children = new ArrayList<>(files.length);
        for (File f : files) children.add(new FileNode(f));
        Collections.sort(children);
        return children;
    }

    @Override
    public boolean hasChild(String name) {
        return new File(file, name).exists();
    }

    @Override
    public PathNode addFile(String name) {
        File child = new File(file, name);
        try {
            if (!child.createNewFile()) return null;
        } catch (IOException e) {
            return null;
        }
        return new FileNode(child);
    }

    @Override
    public boolean isFile() {
        return file.isFile();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean isReadable() {
        return file.canRead();
    }

    @Override
    public boolean delete() {
        return file.delete();
    }

    @Override
    public long getLastModified() {
        return file.lastModified();
    }

    @Override
    public long getSize() {
        return file.length();
    }

    @Override
    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileNode && ((FileNode) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
