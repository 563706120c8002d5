/*
 * A lexical element standing for a whole child AST node in a list of elements. matches tests for
 * that exact node instance, while equals and hashCode follow the node's own equality. It is never
 * space, line break or trailing and owns no index, and its range and comment come from the node.
 */
package unnamed;

import com.github.javaparser.ast.Node;

import java.util.Optional;

public class ChildTextElement extends LexicalElement {

  public final Node node;

  public ChildTextElement(Node node) {
    this.node = node;
  }

  @Override
  public boolean matches(Node node) {
    // Identity, not equals, so a structurally equal but separate node does not match.
    return node == this.node;
  }

  @Override
  public boolean isTextNode() {
    // True only when the wrapped node is a NodeBase.
    return node instanceof NodeBase;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || ChildTextElement.class != o.getClass()) {
      return false;
    }
    ChildTextElement that = (ChildTextElement) o;
    return node.equals(that.node);
  }

  public Node getNode() {
    return node;
  }

  @Override
  public int hashCode() {
    return node.hashCode();
  }

  @Override
  public boolean isSpace() {
    return false;
  }

  @Override
  public boolean isLineBreak() {
    return false;
  }

  @Override
  public boolean isTrailing() {
    return false;
  }

  public TextRange getRange() {
    return NodeTokens.rangeOf(node);
  }

  @Override
  public boolean hasIndex(int index) {
    return false;
  }

  @Override
  public String toString() {
    return "ChildTextElement{" +
            node +
            '}';
  }

  @Override
  public Optional<AttachedComment> getOptionalComment() {
    return node.e();
  }
}
