/*
 * Syntax node holding one Type child, keeping observers and parent links in step when that type
 * changes. replaceChild goes through setType when the old node is the current type. clone copies
 * the node with a CloneVisitor.
 */
package unnamed;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.nodeTypes.NodeWithType;
import com.github.javaparser.ast.observer.ObservableProperty;
import com.github.javaparser.ast.visitor.GenericVisitor;
import com.github.javaparser.ast.visitor.VoidVisitor;

public final class TypedNode extends BaseNode implements NodeWithType<TypedNode,Type> {
	
	public Type type;
	
	@Override
	public Type getType() {
		return type;
	}
	
	public TypedNode setType(Type type) {
		// Rejects a null type before anything changes.
		NullChecks.checkNotNull(type);
		Type oldValue = this.type;
		
		// Compares by identity, so setting the same object again fires no notification and leaves
		// its parent link as it is.
		if (type == oldValue)
			return this;
		
		notifyPropertyChange(ObservableProperty.TYPE, oldValue, type);
		// Detaches the old type before adopting the new one, so a replaced type no longer names
		// this node as its parent.
		if (this.type != null)
			this.type.setParentNode((Node) (null));
		
		this.type = type;
		setAsParentNodeOf(this.type);
		return this;
	}
	
	@Override
	public MetaModel getMetaModel() {
		return MetaModels.typedNodeMetaModel;
	}
	
	@Override
	public boolean replaceChild(Node oldNode, Node newNode) {
		if (oldNode == null)
			return false;
		if (oldNode == type) {
			setType((Type) newNode);
			return true;
		}
		return super.replaceChild(oldNode, newNode);
	}
	
	@Override
	public TypedNode clone() {
		return (TypedNode)accept(new CloneVisitor(), null);
	}
	
	@Override
	public<R, A> R accept(GenericVisitor<R, A> v, A arg) {
		return v.visit(this, arg);
	}
	
	@Override
	public<A> void accept(VoidVisitor<A> v, A arg) {
		v.visit(this, arg);
	}
	
	public TypedNode(SourceRange range, Type type) {
		super(range);
		setType(type);
		validate();
	}
	
	public TypedNode() {
		this((SourceRange)null, (Type)(new NodeListHolder()));
	}
	
}
