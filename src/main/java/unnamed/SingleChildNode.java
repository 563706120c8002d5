package unnamed;

import com.qamar.legacy.javaparser.ast.visitor.GenericVisitor;
import com.qamar.legacy.javaparser.ast.visitor.VoidVisitor;

public final class SingleChildNode extends AbstractBaseEntry {
    /**
     * Leaves child null until setChild is called.
     */
    public SingleChildNode() {
    }

    @Override
    public <R, A> R accept(GenericVisitor<R, A> v, A arg) {
        return v.visit(this, arg);
    }

    public void setChild(Expression child) {
        this.child = child;
        adoptChild(this.child);
    }

    public Expression getChild() {
        return child;
    }

    /**
     * Assigning this field directly skips adoptChild; use setChild.
     */
    public Expression child;

    /**
     * @param beginLine   begin line number
     * @param beginColumn begin column number
     * @param endLine     end line number
     * @param endColumn   end column number
     */
    public SingleChildNode(int beginLine, int beginColumn, int endLine, int endColumn, Expression c) {
        super(beginLine, beginColumn, endLine, endColumn);

        // Goes through setChild so the given expression is adopted.
        this.setChild(c);
    }

    @Override
    public <A> void accept(VoidVisitor<A> v, A arg) {
        v.visit(this, arg);
    }

}
