package unnamed;

import com.qamar.legacy.javaparser.ast.visitor.GenericVisitor;
import com.qamar.legacy.javaparser.ast.visitor.VoidVisitor;

import java.util.List;

public final class ListNode extends AstNode {
    public ListNode() {
    }

    @Override
    public <R, A> R accept(GenericVisitor<R, A> v, A arg) {
        return v.visit(this, arg);
    }

    /**
     * The list is adopted as given; setting items through the field skips adoptChildren.
     */
    public void setItems(List<AstNode> u) {
        items = u;
        adoptChildren(items);
    }

    public List<AstNode> getItems() {
        // The getter stores the ensureNotNull result back in the field, so even a read can replace
        // items.
        items = ListUtils.ensureNotNull(items);
        return items;
    }

    public List<AstNode> items;

    /**
     * @param beginLine   begin line number
     * @param beginColumn begin column number
     * @param endLine     end line number
     * @param endColumn   end column number
     */
    public ListNode(int beginLine, int beginColumn, int endLine, int endColumn, List<AstNode> u) {
        super(beginLine, beginColumn, endLine, endColumn);

        // Goes through setItems so the list passed in is adopted.
        this.setItems(u);
    }

    @Override
    public <A> void accept(VoidVisitor<A> v, A arg) {
        v.visit(this, arg);
    }

}
