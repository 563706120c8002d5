/*
 * Class declaration node holding a parent node, a list of TypeNode members and a NameNode name.
 * getName and the String setter go through that NameNode. The parent and members setters pass the
 * new value to adoptChild or adoptChildren, but neither name setter adopts anything. The
 * constructor sets parent, then members, then name, after the superclass records the source span.
 */
package unnamed;

import com.qamar.legacy.javaparser.ast.visitor.GenericVisitor;
import com.qamar.legacy.javaparser.ast.visitor.VoidVisitor;

import java.util.List;

public final class ClassDeclaration extends AstNode {
	
	public AstNode parentNode;
	
	public final AstNode getParentNode() {
		return parentNode;
	}
	
	public final void setParentNode(AstNode parentNode) {
		this.parentNode = parentNode;
		adoptChild(this.parentNode);
	}
	
	
	public List<TypeNode> members;
	
	public final List<TypeNode> getMembers() {
		// Writes the result of ListUtils.ensureNotNull back into members before returning it, so a
		// read can change the field's value.
		members = ListUtils.ensureNotNull(members);
		return members;
	}
	
	public final void setMembers(List<TypeNode> members) {
		this.members = members;
		adoptChildren(this.members);
	}
	
	
	public final String getName() {
		// Reads through the NameNode field, so name must have been set before this is called.
		return name.getName();
	}
	
	public final void setName(String name) {
		this.name = new NameNode(name);
	}
	
	
	public NameNode name;
	
	public final void setName(NameNode name) {
		this.name = name;
	}
	
	@Override
	public <R, A> R accept(GenericVisitor<R, A> v, A arg) {
		return v.visit(this, arg);
	}
	
	@Override
	public <A> void accept(VoidVisitor<A> v, A arg) {
		v.visit(this, arg);
	}
	
	public ClassDeclaration( int beginLine, int beginColumn, int endLine, int endColumn, AstNode parentNode, List<TypeNode> members, String name) {
		super(beginLine, beginColumn, endLine, endColumn);
		setParentNode(parentNode);
		setMembers(members);
		setName(name);
	}
	
	public ClassDeclaration() {
	}
	
}
