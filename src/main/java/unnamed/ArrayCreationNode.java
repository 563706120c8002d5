/*
 * Holds an array-creation expression for the legacy parser AST: its element type, a list of
 * dimension expressions, a dimension count, optional annotation groups and an optional
 * initializer. The setters for the type, dimensions and initializer also record this node as the
 * parent of the values they store, so tree walks can go upward. The two accept methods send this
 * node to the matching visitor overload. The position constructor sets type, count and dimensions
 * through those setters and leaves the initializer null.
 */
package unnamed;

import com.qamar.legacy.javaparser.ast.visitor.GenericVisitor;
import com.qamar.legacy.javaparser.ast.visitor.VoidVisitor;

import java.util.List;

public final class ArrayCreationNode extends AstNode {
   public TypeNode type;
   public int dimensionCount;
   public ListNode initializer;
   public List<AstNode> dimensions;
   /**
    * One inner list per annotation group; setAnnotations stores it without linking any parent.
    */
   public List<List<ParentAwareNode>> annotations;

   public ArrayCreationNode() {
   }

   @Override
   public <R, A> R accept(GenericVisitor<R, A> visitor, A arg) {
      return visitor.visit((ArrayCreationNode)this, arg);
   }

   public void setAnnotations(List<List<ParentAwareNode>> annotations) {
      this.annotations = annotations;
   }

   public void setDimensions(List<AstNode> dimensions) {
      this.dimensions = dimensions;
      this.setAsParentOfAll(this.dimensions);
   }

   public void setDimensionCount(int dimensionCount) {
      this.dimensionCount = dimensionCount;
   }

   public int getDimensionCount() {
      return this.dimensionCount;
   }

   public List<List<ParentAwareNode>> getAnnotations() {
      // A null list is swapped for the ensureNotNull result and stored, so later calls return the
      // same list object; getDimensions works the same way.
      this.annotations = ListUtils.ensureNotNull(this.annotations);
      return this.annotations;
   }

   public List<AstNode> getDimensions() {
      this.dimensions = ListUtils.ensureNotNull(this.dimensions);
      return this.dimensions;
   }

   public ListNode getInitializer() {
      return this.initializer;
   }

   public TypeNode getType() {
      return this.type;
   }

   public ArrayCreationNode(int beginLine, int beginColumn, int endLine, int endColumn, TypeNode type, List<AstNode> dimensions, int dimensionCount) {
      super(beginLine, beginColumn, endLine, endColumn);
      this.setType(type);
      this.setDimensionCount(dimensionCount);
      this.setDimensions(dimensions);
      this.setInitializer((ListNode)null);
   }

   @Override
   public <A> void accept(VoidVisitor<A> visitor, A arg) {
      visitor.visit((ArrayCreationNode)this, arg);
   }

   public void setInitializer(ListNode initializer) {
      this.initializer = initializer;
      this.setAsParentOf(this.initializer);
   }

   public void setType(TypeNode type) {
      this.type = type;
      this.setAsParentOf(this.type);
   }
}
