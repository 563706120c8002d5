package unnamed;

import com.daltalin.lang.java.index.JavaType;
import com.daltalin.lang.java.index.TypeSignatureVisitor;

/**
 * Sets the type read from a field's generic signature.
 */
public final class FieldSignatureVisitor implements TypeSignatureVisitor.OnTypeVisitedListener {
  public FieldSignatureVisitor(FieldDescriptor field) {
    this.field = field;
  }

  @Override
  public void onTypeVisited(JavaType type) {
    // Each visit overwrites the field's type, so the last type visited wins.
    field.setType(type);
  }

  public final FieldDescriptor field;
}
