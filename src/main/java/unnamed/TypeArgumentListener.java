package unnamed;

import com.daltalin.lang.java.index.JavaMethod;
import com.daltalin.lang.java.index.JavaType;
import com.daltalin.lang.java.index.TypeSignatureVisitor;

/**
 * Appends each parameter type of a method signature, as an unnamed parameter, to the owner's
 * constructor or method.
 */
public final class TypeArgumentListener implements TypeSignatureVisitor.OnTypeVisitedListener {
  public TypeArgumentListener(TypeVariableVisitor owner) {
    this.owner = owner;
  }

  @Override
  public void onTypeVisited(JavaType type) {
    // When the owner has a constructor, the parameters go to it and not to the method.
    JavaMethod method = owner.constructor != null ? owner.constructor : owner.method;
    // The name is null. Parameters are appended in the order the visitor reports the types.
    method.getParameters().add(new ParameterDescriptor(owner.context, null, type));
  }

  public final TypeVariableVisitor owner;
}
