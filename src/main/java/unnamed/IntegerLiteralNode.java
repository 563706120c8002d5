/*
 * AST node for an integer literal whose text value is held by LiteralValueNode; the no-argument
 * constructor gives "0" with no comment. The two accept overloads send visitors to their visit
 * overload, clone rebuilds the node through CloneVisitor, and t returns the shared integer-literal
 * meta model.
 */
package unnamed;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.visitor.GenericVisitor;
import com.github.javaparser.ast.visitor.VoidVisitor;

public final class IntegerLiteralNode extends LiteralValueNode {

    public IntegerLiteralNode() {
        this(null, "0");
    }

    @Override
    public <R, A> R accept(GenericVisitor<R, A> v, A arg) {
        return v.visit(this, arg);
    }

    @Override
    public IntegerLiteralMetaModel t() {
        return MetaModels.integerLiteralMetaModel;
    }

    public IntegerLiteralNode(Comment comment, String value) {
        super(comment, value);
        this.q();
    }

    @Override
    public <A> void accept(VoidVisitor<A> v, A arg) {
        v.visit(this, arg);
    }

    @Override
    public IntegerLiteralNode clone() {
        return (IntegerLiteralNode) accept(new CloneVisitor(), null);
    }

    @Override
    public boolean replace(Node node, Node replacementNode) {
        // A null target returns false straight away instead of being passed to the superclass.
        if (node == null) {
            return false;
        } else {
            return super.replace(node, replacementNode);
        }
    }
}
