package com.daltalin.filemanager;

import com.daltalin.app.core.AppContext;
import com.daltalin.tree.NodeView;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import unnamed.TreeNode;

/**
 * A node of the file tree: a file or folder on disk ({@link FileNode}) or a node derived from one.
 * Written in Java so that Kotlin callers may use both the property and the call style.
 */
public abstract class PathNode extends TreeNode implements Serializable {

    private static final long serialVersionUID = 1L;

    public PathNode() {
        super();
    }

    public static PathNode fromPath(String path) {
        return new FileNode(new File(path));
    }

    @Override
    public abstract PathNode getParent();

    public abstract String getPath();

    public abstract boolean isFile();

    public abstract boolean isDirectory();

    public abstract boolean delete();

    public abstract long getLastModified();

    public abstract long getSize();

    public abstract InputStream getInputStream();

    public File getFile() {
        return new File(getPath());
    }

    /** Folders are opened in the list; other nodes are opened as files. */
    public boolean isOpenable() {
        return isDirectory();
    }

    public boolean isReadable() {
        return true;
    }

    public String getFileExtension() {
        return FileManager.Companion.getFileExtension(getName());
    }

    @Override
    public Collection<PathNode> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean hasChildren() {
        return isDirectory();
    }

    public boolean hasChild(String name) {
        for (PathNode child : getChildren()) {
            if (child.getName().equals(name)) return true;
        }
        return false;
    }

    /** Creates a file called name in this folder; null where nothing can be created. */
    public PathNode addFile(String name) {
        return null;
    }

    @Override
    public NodeView asView(AppContext context, NodeView nodeView) {
        if (nodeView instanceof FileView) {
            nodeView.setNode(this);
            return nodeView;
        }
        return new FileView(context, this);
    }

    @Override
    public String toString() {
        return getPath();
    }
}
