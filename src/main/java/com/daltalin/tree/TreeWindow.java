/*
 * A titled window that hosts a TreeView, passes root nodes and an optional sort comparator to it,
 * and registers itself as the view's click and long-click listener. init must run before setRoot,
 * setRoots or setComparator, because each of them dereferences treeView and throws through
 * Checks.throwNpe while it is null. The view field is transient but the comparator is not, so init
 * applies any stored comparator to each newly built view.
 */
package com.daltalin.tree;

import com.daltalin.app.ui.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import unnamed.Checks;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.TreeNode;

public class TreeWindow extends Window implements NodeView.OnNodeClickListener,
        NodeView.OnNodeLongClickListener {

    public static final Companion Companion = new Companion(null);

    public static final long serialVersionUID = 0L;

    public final TreeView getTreeView() {
        return treeView;
    }

    @Override
    public void init() {
        setTitle("Tree");

        treeView = new TreeView(getContext());
        if (treeView == null) {
            Checks.throwNpe();
            throw null;
        }
        treeView.setOnNodeClickListener(this);

        if (treeView == null) {
            Checks.throwNpe();
            throw null;
        }
        treeView.setOnNodeLongClickListener(this);

        if (treeView == null) {
            Checks.throwNpe();
            throw null;
        }
        setContent(treeView);

        // A comparator already held in the field is applied to the freshly created view, so
        // sorting carries over to the rebuilt view.
        if (comparator != null) {
            if (treeView == null) {
                Checks.throwNpe();
                throw null;
            }
            if (comparator == null) {
                Checks.throwNpe();
                throw null;
            }
            treeView.setComparator(comparator);
        }
    }

    @Override
    public void onRestore() {
    }

    public final void open(TreeNode root) {
        Checks.checkParameterNotNull(root, "root");

        // Roots are handed to the view before open() runs, which requires treeView to exist
        // already, otherwise setRoots throws.
        setRoot(root);
        open();
    }

    public final void setComparator(Comparator<? extends TreeNode> comparator) {
        Checks.checkParameterNotNull(comparator, "comparator");

        // The comparator is kept in a non-transient field, so one that does not implement
        // Serializable is rejected before anything is stored.
        if (!(comparator instanceof Serializable)) {
            throw new IllegalArgumentException(comparator.getClass().getSimpleName() + " is not Serializable");
        }

        this.comparator = comparator;
        if (treeView == null) {
            Checks.throwNpe();
            throw null;
        }
        treeView.setComparator(comparator);
    }

    public final void setRoot(TreeNode root) {
        Checks.checkParameterNotNull(root, "root");

        // A single root is wrapped in a one-element list so both entry points go through setRoots.
        ArrayList<TreeNode> list = new ArrayList<>();
        list.add(root);
        setRoots(list);
    }

    public final void setRoots(Collection<? extends TreeNode> nodes) {
        Checks.checkParameterNotNull(nodes, "nodes");

        if (treeView == null) {
            Checks.throwNpe();
            throw null;
        }
        treeView.setRoots(nodes);
    }

    public final void setTreeView(TreeView treeView) {
        this.treeView = treeView;
    }

    @Override
    public void onNodeClick(NodeView view) {
        Checks.checkParameterNotNull(view, "view");
    }

    @Override
    public void onNodeLongClick(NodeView view) {
        Checks.checkParameterNotNull(view, "view");
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Transient, so the view is left out of serialization and must be rebuilt by init.
     */
    public transient TreeView treeView;

    public Comparator<? extends TreeNode> comparator;
}
