package com.daltalin.tree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daltalin.app.core.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.TreeNode;

/**
 * The rows of a {@link NodeList}: the back node first when there is one, then the nodes. Each
 * row is the node's own {@link NodeView}.
 */
public abstract class NodeAdapter extends BaseAdapter {

    private final NodeList nodeList;

    private final List<TreeNode> items = new ArrayList<>();

    public NodeAdapter(NodeList nodeList) {
        this.nodeList = nodeList;
    }

    public NodeList getNodeList() {
        return nodeList;
    }

    public AppContext getContext() {
        return nodeList.getAppContext();
    }

    /** The parent of the node the list shows, or null. */
    public TreeNode getUpNode() {
        try {
            return nodeList.getParentNode().getParent();
        } catch (kotlin.UninitializedPropertyAccessException e) {
            return null;
        }
    }

    /** The node shown as the first row, to go back with; none by default. */
    public TreeNode getBackNode() {
        return null;
    }

    public Collection<TreeNode> getSelection() {
        return nodeList.getSelectedNodes();
    }

    public void addItem(TreeNode node) {
        items.add(node);
    }

    /** Leaves the back node alone in the list. */
    public void clearItems() {
        items.clear();
        TreeNode backNode = getBackNode();
        if (backNode != null) {
            items.add(backNode);
        }
        notifyDataSetChanged();
    }

    /** Shows the back node, if any, and the given nodes. */
    public void setNodes(Collection<? extends TreeNode> nodes) {
        items.clear();
        TreeNode backNode = getBackNode();
        if (backNode != null) {
            items.add(backNode);
        }
        for (TreeNode node : nodes) {
            addItem(node);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TreeNode getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView instanceof NodeView ? (NodeView) convertView : null, parent);
    }

    public abstract NodeView getView(int position, NodeView convertView, ViewGroup parent);
}
