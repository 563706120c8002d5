/*
 * Wraps a constant item tagged 'C' whose code is looked up as an int in the context; getChar
 * narrows that int to a char, and toString prints it.
 */
package unnamed;

public class CharSymbol extends ConstantItem {
    public CharSymbol(int c, ClassFileContext context) {
        super('C', context);
        code = c;
    }

    public char getChar() {
        return (char) context.getInt(code);
    }

    public String toString() {
        return Character.toString(getChar());
    }

    public int code;
}
