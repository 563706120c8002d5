package unnamed;

import com.daltalin.lang.java.index.JavaType;
import com.daltalin.lang.java.index.TypeParameter;
import com.daltalin.lang.java.index.TypeSignatureVisitor;

/**
 * Adds the class bound (the superclass a type argument must extend) to the owner's current type
 * parameter.
 */
public final class SuperclassListener implements TypeSignatureVisitor.OnTypeVisitedListener {
  public SuperclassListener(TypeVariableVisitor owner) {
    this.owner = owner;
  }

  @Override
  public void onTypeVisited(JavaType bound) {
    TypeParameter typeParameter = owner.typeParameter;
    typeParameter.addBound((ClassDescriptor) bound);
  }

  public final TypeVariableVisitor owner;
}
