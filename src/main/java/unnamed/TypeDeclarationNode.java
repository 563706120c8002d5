/*
 * Holds a declaration node of the legacy parser AST with a parameter list, a return type, thrown
 * types and a default value. Each setter stores its value and links this node as that value's
 * parent. The position constructor passes every argument through the setters in this order:
 * parameters, return type, thrown types, default value. Both accept methods send this node to the
 * matching visitor overload.
 */
package unnamed;

import com.qamar.legacy.javaparser.ast.visitor.GenericVisitor;
import com.qamar.legacy.javaparser.ast.visitor.VoidVisitor;

import java.util.List;

public final class TypeDeclarationNode extends AbstractBaseEntry {
   public List<ParameterNode> parameters;
   public ReferenceTypeNode returnType;
   public List<ThrownTypeNode> thrownTypes;
   public ReferenceTypeNode defaultValue;

   public TypeDeclarationNode() {
   }

   @Override
   public <R, A> R accept(GenericVisitor<R, A> visitor, A arg) {
      return visitor.visit((TypeDeclarationNode)this, arg);
   }

   public void setThrownTypes(List<ThrownTypeNode> thrownTypes) {
      this.thrownTypes = thrownTypes;
      this.setAsParentOfAll(this.thrownTypes);
   }

   public void setParameters(List<ParameterNode> parameters) {
      this.parameters = parameters;
      this.setAsParentOfAll(this.parameters);
   }

   public List<ThrownTypeNode> getThrownTypes() {
      // A null list is replaced by the ensureNotNull result and stored, so later calls return the
      // same list object; getParameters works the same way.
      this.thrownTypes = ListUtils.ensureNotNull(this.thrownTypes);
      return this.thrownTypes;
   }

   public ReferenceTypeNode getDefaultValue() {
      return this.defaultValue;
   }

   public List<ParameterNode> getParameters() {
      this.parameters = ListUtils.ensureNotNull(this.parameters);
      return this.parameters;
   }

   public ReferenceTypeNode getReturnType() {
      return this.returnType;
   }

   public TypeDeclarationNode(int beginLine, int beginColumn, int endLine, int endColumn, List<ParameterNode> parameters, ReferenceTypeNode returnType, List<ThrownTypeNode> thrownTypes, ReferenceTypeNode defaultValue) {
      super(beginLine, beginColumn, endLine, endColumn);
      this.setParameters(parameters);
      this.setReturnType(returnType);
      this.setThrownTypes(thrownTypes);
      this.setDefaultValue(defaultValue);
   }

   @Override
   public <A> void accept(VoidVisitor<A> visitor, A arg) {
      visitor.visit((TypeDeclarationNode)this, arg);
   }

   public void setDefaultValue(ReferenceTypeNode defaultValue) {
      this.defaultValue = defaultValue;
      // Passed as AbstractBase for the parent link, the same as the return type.
      this.setAsParentOf((AbstractBase)this.defaultValue);
   }

   public void setReturnType(ReferenceTypeNode returnType) {
      this.returnType = returnType;
      this.setAsParentOf((AbstractBase)this.returnType);
   }
}
