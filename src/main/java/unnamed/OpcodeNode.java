/*
 * Base for a singly linked chain of bytecode operations. Each node keeps its successor, and
 * subclasses implement applyTo at a given code offset using the class, iterator and constant pool.
 * The stack and locals changes default to zero, and initialize and reset do nothing unless
 * overridden. transform gives initialize the CodeAttribute of the method being changed.
 */
package unnamed;

import javassist.CtClass;
import javassist.bytecode.BadBytecode;
import javassist.bytecode.CodeAttribute;
import javassist.bytecode.CodeIterator;
import javassist.bytecode.ConstPool;
import javassist.bytecode.MethodInfo;
import javassist.bytecode.Opcode;

public abstract class OpcodeNode implements Opcode {
    public OpcodeNode next;

    public OpcodeNode(OpcodeNode next) {
        this.next = next;
    }

    public abstract int applyTo(CtClass clazz, int offset, CodeIterator code, ConstPool pool) throws BadBytecode;

    public int getLocalsChange() {
        return 0;
    }

    public int getStackChange() {
        return 0;
    }

    public OpcodeNode getNext() {
        return next;
    }

    public void initialize(ConstPool pool, CodeAttribute ca) {
    }

    public void reset() {
    }

    public void transform(ConstPool pool, CtClass clazz, MethodInfo codeBuilder) {
        initialize(pool, codeBuilder.getCodeAttribute());
    }

}
