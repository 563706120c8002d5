/*
 * An expression node in the AST with two children: any node on the left and a reference-type node
 * on the right. Each setter stores its child and then calls setAsParentOf, so the child is linked
 * back to this node. The full constructor goes through both setters, so those links exist once it
 * returns.
 */
package unnamed;

import com.qamar.legacy.javaparser.ast.visitor.GenericVisitor;
import com.qamar.legacy.javaparser.ast.visitor.VoidVisitor;

public final class BinaryNode extends ExpressionNode {

    public AstNode left;

    public ReferenceTypeNode right;

    /**
     * Leaves both children null and unlinked until the setters are called.
     */
    public BinaryNode() {
    }

    public BinaryNode(int line, int col, int pos, int t, AstNode left, ReferenceTypeNode right) {
        super(line, col, pos, t);
        setLeft(left);
        setRight(right);
    }

    @Override
    public <R, A> R accept(final GenericVisitor<R, A> v, final A arg) {
        return v.a(this, arg);
    }

    @Override
    public <A> void accept(final VoidVisitor<A> v, final A arg) {
        v.a(this, arg);
    }

    public ReferenceTypeNode getRight() {
        return right;
    }

    public AstNode getLeft() {
        return left;
    }

    public void setLeft(final AstNode left) {
        this.left = left;
        setAsParentOf(this.left);
    }

    /**
     * Sets the value of the <code>right</code> property.
     *
     * @param right the new value for the <code>right</code> property
     */
    public void setRight(final ReferenceTypeNode right) {
        this.right = right;
        setAsParentOf(this.right);
    }
}
