package com.daltalin.tree;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.Checks;
import unnamed.TreeNode;

/**
 * Single node view.
 */
public class NodeView extends FrameLayout {

    /**
     * Creates a node view with no child; the node must be set before getNode is called.
     */
    public NodeView(Context context) {
        this(context, null);
    }

    public NodeView(Context context, View view) {
        super(context);

        Checks.checkParameterNotNull(context, "context");

        // A null child is allowed and simply leaves the frame empty.
        if (view != null) {
            addView(view);
        }
    }

    public TreeNode getNode() {
        TreeNode node;

        // Reading before setNode has run throws instead of returning null.
        if ((node = this.node) == null) {
            Checks.throwNpe();
            throw null;
        }

        return node;
    }

    /**
     * Null is rejected, so once set the node can only be replaced, never cleared.
     */
    public void setNode(TreeNode value) {
        Checks.checkParameterNotNull(value, "value");

        node = value;
    }

    /**
     * An object the view represents.
     */
    public TreeNode node;

    /**
     * A callback, which will be invoked when user clicks on the node.
     */
    public interface OnNodeClickListener {

        /**
         * Called when the node is clicked.
         * @param view - Clicked view.
         */
        void onNodeClick(NodeView view);

    }

    /**
     * A callback, which will be invoked when user long clicks on the node.
     */
    public interface OnNodeLongClickListener {

        /**
         * Called when the node is long clicked.
         * @param view - Long clicked view.
         */
        void onNodeLongClick(NodeView view);

    }

}
