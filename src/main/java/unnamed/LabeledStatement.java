/*
 * AST statement node that carries an optional label name. setLabel is the one path that changes
 * the label: it skips a no-op, notifies observers of the old and new values, and then stores the
 * label. replace redirects to setLabel when the label itself is the node being replaced.
 */
package unnamed;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.observer.ObservableProperty;
import com.github.javaparser.ast.visitor.GenericVisitor;
import com.github.javaparser.ast.visitor.VoidVisitor;

import java.util.Optional;

public final class LabeledStatement extends StatementNode {
    public SimpleName label;

    public LabeledStatement() {
        // The default label is a new empty SimpleName, not null.
        this(null, new SimpleName());
    }

    public Optional<SimpleName> getLabel() {
        // The label can become null through setLabel(null) or a replace with null, so it is
        // wrapped in an Optional.
        return Optional.ofNullable(label);
    }

    @Override
    public <R, A> R accept(GenericVisitor<R, A> v, A arg) {
        return v.visit(this, arg);
    }

    public LabeledStatement(Comment comment, SimpleName label) {
        super(comment);
        setLabel(label);
        q();
    }

    @Override
    public <A> void accept(VoidVisitor<A> v, A arg) {
        v.visit(this, arg);
    }

    @Override
    public LabeledStatementMetaModel t() {
        return MetaModels.labeledStatementMetaModel;
    }

    @Override
    public LabeledStatement clone() {
        return (LabeledStatement) accept(new CloneVisitor(), null);
    }

    @Override
    public boolean replace(Node node, Node replacementNode) {
        if (node == null) {
            return false;
        }
        if (label != null) {
            if (node == label) {
                // replacementNode must be a SimpleName or null; any other node type throws
                // ClassCastException here.
                setLabel((SimpleName) replacementNode);
                return true;
            }
        }
        return super.replace(node, replacementNode);
    }

    public LabeledStatement setLabel(SimpleName label2) {
        // Passing the same instance returns at once, with no notification and no change.
        if (label2 == label) {
            return this;
        }
        // Observers get the old and new labels before the field is reassigned.
        notifyPropertyChange(ObservableProperty.LABEL, label, label2);
        if (label != null)
            label.a_4(null);
        label = label2;
        d(label);
        return this;
    }
}
