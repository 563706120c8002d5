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

    /**
     * Kept fixed, since changing it makes nodes serialized earlier unreadable.
     */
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

    /**
     * The name must match exactly, case included. With the default empty children, this is always
     * false.
     */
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
        // A recycled FileView is rebound to this node and reused; any other view is replaced by a
        // new FileView.
        if (nodeView instanceof FileView) {
            nodeView.setNode(this);
            return nodeView;
        }
        return new FileView(context, this);
    }

    /** Siblings in the order of the file manager's settings: SORT_BY (a tie goes by name), then SORT_ORDER. */
    @Override
    public int compareTo(TreeNode node) {
        // Nodes that are not paths keep the parent class's ordering.
        if (!(node instanceof PathNode)) return super.compareTo(node);
        PathNode other = (PathNode) node;
        int result;
        switch (FileManager.Companion.getSORT_BY()) {
            case "Size": result = Long.compare(getSize(), other.getSize()); break;
            case "Time": result = Long.compare(getLastModified(), other.getLastModified()); break;
            case "Type": result = getFileExtension().compareToIgnoreCase(other.getFileExtension()); break;
            // Any other SORT_BY value leaves the whole order to the tie-break below.
            default: result = 0;
        }
        if (result == 0) result = super.compareTo(node);
        // Negation covers the tie-break too, so "Descending" also reverses equal-sized or
        // equal-time names.
        return "Descending".equals(FileManager.Companion.getSORT_ORDER()) ? -result : result;
    }

    @Override
    public String toString() {
        return getPath();
    }
}
