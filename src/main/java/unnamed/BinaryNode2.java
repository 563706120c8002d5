/*
 * Syntax-tree node with two ReferenceNode children, left and right, which visitors reach through
 * the accept overloads. Each setter stores the child and then passes it to adoptChild. The full
 * constructor lets the superclass record the source span first, then sets left and then right.
 */
package unnamed;

import com.qamar.legacy.javaparser.ast.visitor.GenericVisitor;
import com.qamar.legacy.javaparser.ast.visitor.VoidVisitor;

public final class BinaryNode2 extends TypeNode {
	
	public ReferenceNode left;
	
	public ReferenceNode getLeft() {
		return left;
	}
	
	public final void setLeft(ReferenceNode left) {
		this.left = left;
		adoptChild((SyntaxNode) (this.left));
	}
	
	
	public ReferenceNode right;
	
	public ReferenceNode getRight() {
		return right;
	}
	
	public final void setRight(ReferenceNode right) {
		this.right = right;
		adoptChild((SyntaxNode) (this.right));
	}
	
	@Override
	public <R, A> R accept(GenericVisitor<R, A> v, A arg) {
		return v.visit(this, arg);
	}
	
	@Override
	public <A> void accept(VoidVisitor<A> v, A arg) {
		v.visit(this, arg);
	}
	
	public BinaryNode2( int beginLine, int beginColumn, int endLine, int endColumn, ReferenceNode left, ReferenceNode right) {
		super(beginLine, beginColumn, endLine, endColumn);
		setLeft(left);
		setRight(right);
	}
	
	/**
	 * Assigns no children itself, so left and right stay null until the setters are called. Use
	 * the setters so adoptChild runs for each child.
	 */
	public BinaryNode2() {
	}
	
}
