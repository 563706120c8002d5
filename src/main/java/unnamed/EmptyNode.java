/*
 * A leaf AST node with raw type "empty". Both visitor kinds dispatch straight to their
 * visit(EmptyNode) overload, and clone copies it through CloneVisitor.
 */
package unnamed;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.visitor.GenericVisitor;
import com.github.javaparser.ast.visitor.VoidVisitor;

public final class EmptyNode extends NodeBase {

  public EmptyNode() {
    // Passes a null token range together with the raw type "empty".
    this(null, "empty");
  }

  @Override
  public boolean replace(Node node, Node other) {
    // A null target returns false without asking the superclass.
    if (node == null) {
      return false;
    }
    return super.replace(node, other);
  }

  @Override
  public <R, A> R accept(GenericVisitor<R, A> v, A arg) {
    return v.visit(this, arg);
  }

  public EmptyNode(TokenSpan range, String rawType) {
    super(range, rawType);
    q();
  }

  @Override
  public MetaModel t() {
    return MetaModels.emptyNodeMetaModel;
  }

  @Override
  public EmptyNode clone() {
    return (EmptyNode) accept(new CloneVisitor(), null);
  }

  @Override
  public <A> void accept(VoidVisitor<A> v, A arg) {
    v.visit(this, arg);
  }
}
