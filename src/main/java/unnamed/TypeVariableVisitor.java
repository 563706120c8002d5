/*
 * ASM signature visitor that records the formal type parameters of one constructor or one method.
 * Each visitFormalTypeParameter builds a TypeParameter in the owner's context, keeps it as the
 * current one and appends it to the owner's list; the bound, parameter and return visits hand out
 * a TypeSignatureVisitor whose listener holds this visitor. ASM reports a parameter before its
 * bounds, so the current TypeParameter is the one those bounds belong to.
 */
package unnamed;

import com.daltalin.lang.java.index.JavaContext;
import com.daltalin.lang.java.index.JavaMethod;
import com.daltalin.lang.java.index.TypeParameter;
import com.daltalin.lang.java.index.TypeSignatureVisitor;
import org.objectweb.asm.signature.SignatureVisitor;

import java.util.ArrayList;

public final class TypeVariableVisitor extends SignatureVisitor {
   public JavaContext context;
   /**
    * Each constructor sets exactly one of constructor and method and leaves the other null;
    * visitFormalTypeParameter checks constructor first.
    */
   public final ConstructorDescriptor constructor;
   public final JavaMethod method;
   /**
    * Replaced by each visitFormalTypeParameter, so it holds only the latest declared parameter.
    */
   public TypeParameter typeParameter;

   // 327680 is the ASM5 API level.
   public TypeVariableVisitor(ConstructorDescriptor descriptor) {
      super(327680);
      context = descriptor.getContext();
      constructor = descriptor;
      method = null;
   }

   public TypeVariableVisitor(JavaMethod descriptor) {
      super(327680);
      context = descriptor.getContext();
      method = descriptor;
      constructor = null;
   }

   /**
    * Returns a fresh TypeSignatureVisitor over the same context; the interface bound, parameter,
    * return type and class bound visits each attach a different listener class bound to this
    * visitor. A null context ends in a
    * NullPointerException.
    */
   @Override
   public SignatureVisitor visitInterfaceBound() {
      JavaContext context = this.context;
      if (context == null) {
         throw null;
      } else {
         TypeSignatureVisitor v = new TypeSignatureVisitor(context);

         v.setListener(new BoundTypeListener(this));

         return v;
      }
   }

   @Override
   public SignatureVisitor visitParameterType() {
      JavaContext context = this.context;
      if (context == null) {
         throw null;
      } else {
         TypeSignatureVisitor v = new TypeSignatureVisitor(context);

         v.setListener(new TypeArgumentListener(this));

         return v;
      }
   }

   @Override
   public SignatureVisitor visitReturnType() {
      JavaContext context = this.context;
      if (context == null) {
         throw null;
      } else {
         TypeSignatureVisitor v = new TypeSignatureVisitor(context);

         v.setListener(new ReturnTypeListener(this));

         return v;
      }
   }

   @Override
   public SignatureVisitor visitClassBound() {
      JavaContext context = this.context;
      if (context == null) {
         throw null;
      } else {
         TypeSignatureVisitor v = new TypeSignatureVisitor(context);

         v.setListener(new BoundTypeListener(this));

         return v;
      }
   }

   @Override
   public void visitFormalTypeParameter(String name) {
      // A null context or a null name throws NullPointerException through throw null before
      // anything is added.
      JavaContext context = this.context;
      if (context != null) {
         if (name != null) {
            typeParameter = new TypeParameter(context, name);
            if (constructor != null) {
               ArrayList<TypeParameter> list = constructor.getTypeParameters();
               list.add(typeParameter);
               return;
            } else if (method != null) {
               ArrayList<TypeParameter> list = method.getTypeParameters();
               list.add(typeParameter);
               return;
            } else {
               // Not reached through the two constructors here, since each sets one owner and
               // reads its context first.
               throw new NullPointerException("The passed constructor or method is null");
            }
         } else {
            throw null;
         }
      } else {
         throw null;
      }
   }
}
