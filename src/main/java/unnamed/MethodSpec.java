/*
 * Describes a method of a CtClass through a CodeBuilder holding its name and descriptor. Identity
 * is the name combined with the parameter part of the descriptor, built once in getKey and cached,
 * and both equals and hashCode rely only on that key. The nested Operand types each emit one
 * constant push on a BytecodeWriter and report a descriptor that takes an object array followed by
 * that constant's type.
 */
package unnamed;

import javassist.CtClass;

public final class MethodSpec extends ClassMember {

    /**
     * Pushes its int constant and reports one emitted push.
     */
    static class IntOperand extends Operand {
        public int value;

        public IntOperand(int value) {
            this.value = value;
        }

        @Override
        public int emit(BytecodeWriter writer) {
            writer.pushInt(value);
            return 1;
        }

        @Override
        public String getDescriptor() {
            return "([Ljava/lang/Object;I)Ljava/lang/Object;";
        }
    }

    /**
     * The base emit and getDescriptor throw a NullPointerException through throw null, so every
     * usable operand must override them. The factories choose the subclass by the value's type.
     */
    public static class Operand {

        public static Operand intOperand(int value) {
            return new IntOperand(value);
        }

        public int emit(BytecodeWriter writer) {
                throw null;
        }

        public String getDescriptor() {
                throw null;
        }

        public static Operand stringOperand(String value) {
            return new StringOperand(value);
        }

        /**
         * Descriptor for a call that takes only the object array, without any operand.
         */
        public static String getSignature() {
            return "([Ljava/lang/Object;)Ljava/lang/Object;";
        }

    }

    /**
     * Pushes its string constant and reports one emitted push.
     */
    static class StringOperand extends Operand {
        public String value;

        public StringOperand(String value) {
            this.value = value;
        }

        @Override
        public int emit(BytecodeWriter writer) {
            writer.pushString(value);
            return 1;
        }

        @Override
        public String getDescriptor() {
            return "([Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;";
        }
    }

    /**
     * Null until the first getKey call, then kept for later calls.
     */
    public String cachedKey;

    public MethodSpec(CodeBuilder code, CtClass clazz) {
        super(clazz, code);
        cachedKey = null;
    }

    public MethodSpec(CtClass rtype, String mname, CtClass[] parameters, CtClass clazz) {
        this(null, clazz);
        // The new CodeBuilder is created in the constant pool reached through the declaring class,
        // with a descriptor built from the return type and parameter types.
        ClassFileContext pool = clazz.e().e();
        String descriptor = DescriptorUtil.methodDescriptor(rtype, parameters);
        methodInfo = new CodeBuilder(pool, mname, descriptor);
        // public | abstract
        setModifiers(1 | 1024);
    }


    public CtClass getCtClass() {
        return resolveCtClass();
    }

    public void setName(String newName) {
        declaringClass.a();
        methodInfo.setName(newName);
    }

    @Override
    public String getName() {
        return methodInfo.getName();
    }

    /**
     * The key concatenates the method name with DescriptorUtil.paramDescriptor of the current
     * descriptor.
     */
    public final String getKey() {
        if (cachedKey == null) {
            cachedKey = methodInfo.getName() + DescriptorUtil.paramDescriptor(methodInfo.getDescriptor());
        }
        return cachedKey;
    }

    @Override
    public boolean equals(Object obj) {
        // Two specs are equal when their keys match, even if they belong to different classes.
        // This matches hashCode, which also uses only the key.
        return obj != null && (obj instanceof MethodSpec) && ((MethodSpec) obj).getKey().equals(getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

}
