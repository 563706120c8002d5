/*
 * An AST node base that stores a NameExpression in parentNode. Setting it also calls setAsParentOf
 * on that expression, so the expression is linked to this node.
 */
package unnamed;

/**
 * Features a getter / setter for the parentNode field.
 */
public abstract class ParentAwareNode extends AstNode {

    public NameExpression parentNode;

    public ParentAwareNode() {

    }

    public ParentAwareNode(int beginLine, int beginColumn, int endLine, int endColumn) {
        super(beginLine, beginColumn, endLine, endColumn);
    }

    public void setParentNode(NameExpression parentNode) {
        this.parentNode = parentNode;
        setAsParentOf(parentNode);
    }

    public NameExpression getParentNode() {
        return parentNode;
    }
}
