/*
 * Adds each type the signature visitor reports to the owner's current type parameter as a bound.
 * The owner's typeParameter is read on every call, and each bound must be a ClassDescriptor or the
 * cast fails.
 */
package unnamed;

import com.daltalin.lang.java.index.JavaType;
import com.daltalin.lang.java.index.TypeParameter;
import com.daltalin.lang.java.index.TypeSignatureVisitor;

public final class BoundTypeListener implements TypeSignatureVisitor.OnTypeVisitedListener {
  public BoundTypeListener(TypeVariableVisitor owner) {
    this.owner = owner;
  }

  @Override
  public void onTypeVisited(JavaType bound) {
    TypeParameter typeParameter = owner.typeParameter;
    typeParameter.addBound((ClassDescriptor) bound);
  }

  public final TypeVariableVisitor owner;
}
