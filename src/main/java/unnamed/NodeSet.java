/*
 * Keeps nodes in a TreeSet ordered by the comparator Node.a. Nodes that compare equal under it
 * collapse into one entry, and iteration follows that order. copy builds a new set from the same
 * items.
 */
package unnamed;

import com.github.javaparser.ast.Node;

import java.util.Collection;
import java.util.TreeSet;

public class NodeSet {
    public final TreeSet<NodeBase> items;

    public NodeSet() {
        super();
        this.items = new TreeSet(Node.a);
    }

    public void addItem(NodeBase n) {
        this.items.add(n);
    }

    public TreeSet<NodeBase> getItems() {
        return items;
    }

    public NodeSet copy() {
        return new NodeSet(items);
    }

    public NodeSet(Collection<NodeBase> nodesInOrder) {
        super();
        items = new TreeSet(Node.a);
        items.addAll(nodesInOrder);
    }
}
