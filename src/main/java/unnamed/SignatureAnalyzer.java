/*
 * Parses generic signature strings with ASM's SignatureReader and sends the parsed parts to
 * visitors that record them on the given descriptor. Field signatures go through a
 * TypeSignatureVisitor built from the field's context.
 */
package unnamed;

import com.daltalin.lang.java.index.JavaMethod;
import com.daltalin.lang.java.index.TypeSignatureVisitor;
import org.objectweb.asm.signature.SignatureReader;

public final class SignatureAnalyzer {
    /**
     * One shared instance; each call builds its own reader and visitors.
     */
    public static final SignatureAnalyzer INSTANCE = new SignatureAnalyzer();

    public final void analyzeClass(String signature, ClassDescriptor clazz) {
        SignatureReader signatureReader = new SignatureReader(signature);
        signatureReader.accept(new ClassSignatureVisitor(clazz));
    }

    public final void analyzeField(String signature, FieldDescriptor field) {
        TypeSignatureVisitor tsv2 = new TypeSignatureVisitor(field.getContext());
        tsv2.setListener(new FieldSignatureVisitor(field));
        SignatureReader signatureReader = new SignatureReader(signature);
        // Uses acceptType, because a field signature is a single type and not a class or method
        // signature.
        signatureReader.acceptType(tsv2);
    }

    public final void analyzeConstructor(String signature, ConstructorDescriptor constructor) {
        SignatureReader tsv2 = new SignatureReader(signature);
        tsv2.accept(new TypeVariableVisitor(constructor));
    }

    public final void analyzeMethod(String signature, JavaMethod method) {
        SignatureReader tsv2 = new SignatureReader(signature);
        tsv2.accept(new TypeVariableVisitor(method));
    }
}
