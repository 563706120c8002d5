/*
 * Syntax tree node for one declared variable: a required type and name plus an optional
 * initializer. Each setter notifies observers, detaches the old child and adopts the new one, so
 * every child's parent points back here. replace builds on those setters, and clone relies on
 * CloneVisitor.
 */
package unnamed;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.nodeTypes.NodeWithSimpleName;
import com.github.javaparser.ast.nodeTypes.NodeWithType;
import com.github.javaparser.ast.observer.ObservableProperty;
import com.github.javaparser.ast.visitor.GenericVisitor;
import com.github.javaparser.ast.visitor.VoidVisitor;
import com.github.javaparser.resolution.Resolvable;
import com.github.javaparser.resolution.declarations.ResolvedFieldDeclaration;

import java.util.Optional;

public final class VariableDeclaratorNode extends Node implements NodeWithType<VariableDeclaratorNode, Type>,
		NodeWithSimpleName<VariableDeclaratorNode>, Resolvable<ResolvedFieldDeclaration> {

    public Type type;

    public SimpleName name;
    public Expression2 initializer;

    public VariableDeclaratorNode() {
	// The no-argument form uses a NodeListHolder as the type and an empty SimpleName, since both
	// must be non-null.
	this(null, new NodeListHolder(), new SimpleName(), null);
    }

    public VariableDeclaratorNode (Comment comment, Type type, SimpleName name, Expression2 initializer) {
	super(comment);
	this.setType(type);
	this.setName(name);
	this.setInitializer(initializer);
	// Runs after the setters, so the DeclaratorObserver only sees changes made after construction.
	customInitialization();
    }

    @Override
    public NodeMetaModel getMetaModel() {
	return MetaModels.variableDeclaratorMetaModel;
    }

    @Override
    public <R, A> R accept(final GenericVisitor<R, A> v, final A arg) {
	return v.visit(this, arg);
    }

    @Override
    public <A> void accept(final VoidVisitor<A> v, final A arg) {
	v.visit(this, arg);
    }

    @Override
    public void customInitialization() {
	register(new DeclaratorObserver(this));
    }

    @Override
    public SimpleName getName() {
	return name;
    }

    public VariableDeclaratorNode setName(final SimpleName name) {
	ParserUtils.assertNotNull(name);
	// The same reference returns early, with no notification and no change of parent.
	if (name == this.name) {
	    return this;
	}
	// Observers get the old and new values before the field changes.
	notifyPropertyChange(ObservableProperty.NAME, this.name, name);
	// Null on the first call, made from the constructor.
	if (this.name != null) {
	    this.name.setParentNode(null);
	}
	this.name = name;
	setAsParentNodeOf(name);
	return this;
    }

    @Override
    public Type getType() {
	return type;
    }

    public VariableDeclaratorNode setType(final Type type) {
	ParserUtils.assertNotNull(type);
	if (type == this.type) {
	    return this;
	}
	notifyPropertyChange(ObservableProperty.TYPE, this.type, type);
	if (this.type != null) {
	    this.type.setParentNode(null);
	}
	this.type = type;
	setAsParentNodeOf(type);
	return this;
    }

    public Optional<Expression2> optionalInitializer() {
	return Optional.ofNullable(initializer);
    }

    public VariableDeclaratorNode setInitializer(final Expression2 initializer) {
	// Unlike name and type, null is allowed here and clears the initializer; optionalInitializer
	// wraps it for callers.
	if (initializer == this.initializer) {
	    return this;
	}
	notifyPropertyChange(ObservableProperty.INITIALIZER, this.initializer, initializer);
	if (this.initializer != null) {
	    this.initializer.setParentNode(null);
	}
	this.initializer = initializer;
	setAsParentNodeOf(initializer);
	return this;
    }

    @Override
    public boolean replace(final Node node, final Node replacementNode) {
	if (node == null) {
	    return false;
	}

	// Matches by reference against the initializer, then the name, then the type. A replacement of
	// the wrong kind fails the cast with ClassCastException, and a node that matches none of them
	// falls back to Node.replace.
	if (initializer != null && node == initializer) {
	    setInitializer((Expression2) replacementNode);
	    return true;
	}
	if (node == name) {
	    setName((SimpleName) replacementNode);
	    return true;
	}
	if (node == type) {
	    setType((Type) replacementNode);
	    return true;
	}
	return super.replace(node, replacementNode);
    }

    @Override
    public VariableDeclaratorNode clone() {
	// Copies through CloneVisitor rather than Object.clone.
	return (VariableDeclaratorNode) accept(new CloneVisitor(), null);
    }

    @Override
    public String b() {
	return NodePrinter.print(this);
    }
}
