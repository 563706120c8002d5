/*
 * Receives the type a signature visitor reports and stores it as the return type of the owner's
 * constructor if one is set, else of its method.
 */
package unnamed;

import com.daltalin.lang.java.index.JavaMethod;
import com.daltalin.lang.java.index.JavaType;
import com.daltalin.lang.java.index.TypeSignatureVisitor;

/**
 * Sets the return type of the owner's constructor or method.
 */
public final class ReturnTypeListener implements TypeSignatureVisitor.OnTypeVisitedListener {
  public ReturnTypeListener(TypeVariableVisitor owner) {
    this.owner = owner;
  }

  @Override
  public void onTypeVisited(JavaType type) {
    JavaMethod method = owner.constructor != null ? owner.constructor : owner.method;
    method.setReturnType(type);
  }

  public final TypeVariableVisitor owner;
}
