package unnamed;

import com.daltalin.lang.java.index.JavaMethod;
import com.daltalin.lang.java.index.TypeSignatureVisitor;

/**
 * Holds no state; each call builds a fresh reader and visitor.
 */
public final class SignatureAnalyzer {
    public static final SignatureAnalyzer INSTANCE = new SignatureAnalyzer();

    public final void analyzeClass(String signature, JavaClassInfo clazz) {
        Checks.checkNotNullParameter(signature, "signature");
        Checks.checkNotNullParameter(clazz, "clazz");
        SignatureReader signatureReader = new SignatureReader(signature);
        signatureReader.accept(new ClassSignatureVisitor(clazz));
    }

    public final void analyzeField(String signature, JavaFieldInfo field) {
        Checks.checkNotNullParameter(signature, "signature");
        Checks.checkNotNullParameter(field, "field");
        // A field signature is a single type, so acceptType is used instead of accept.
        TypeSignatureVisitor tsv2 = new TypeSignatureVisitor(field.getType());
        tsv2.setListener(new FieldSignatureVisitor(field));
        SignatureReader signatureReader = new SignatureReader(signature);
        signatureReader.acceptType(tsv2);
    }

    /**
     * Constructors and methods use the same visitor for their signatures.
     */
    public final void analyzeConstructor(String signature, JavaConstructorInfo constructor) {
        Checks.checkNotNullParameter(signature, "signature");
        Checks.checkNotNullParameter(constructor, "constructor");
        SignatureReader tsv2 = new SignatureReader(signature);
        tsv2.accept(new MethodSignatureVisitor(constructor));
    }

    public final void analyzeMethod(String signature, JavaMethod method) {
        Checks.checkNotNullParameter(signature, "signature");
        Checks.checkNotNullParameter(method, "method");
        SignatureReader tsv2 = new SignatureReader(signature);
        tsv2.accept(new MethodSignatureVisitor(method));
    }
}
