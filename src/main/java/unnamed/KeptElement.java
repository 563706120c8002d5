/*
 * Wraps one concrete-syntax element as a difference element that stays unchanged, and answers
 * questions about that element. It can say whether the element is a token, a node, a child or an
 * empty element, and for tokens whether they are whitespace or blank text. Equality and the hash
 * code depend only on the wrapped element, so two wrappers of equal elements are interchangeable
 * in sets and maps.
 */
package unnamed;

import com.github.javaparser.ast.type.PrimitiveType;
import com.github.javaparser.printer.concretesyntaxmodel.CsmElement;
import com.github.javaparser.printer.concretesyntaxmodel.CsmToken;
import com.github.javaparser.printer.lexicalpreservation.DifferenceElement;

public class KeptElement implements DifferenceElement {
    public final CsmElement element;

    public KeptElement(CsmElement cm) {
        element = cm;
    }

    /**
     * Valid only for token elements; check isToken first, because any other element throws
     * IllegalStateException.
     */
    public int getTokenType() {
        if (!isToken()) {
            throw new IllegalStateException("Kept is not a " + CsmToken.class.getSimpleName());
        }
        return ((CsmToken) element).a();
    }

    public boolean isNodeElement() {
        return this.element instanceof SyntaxModelCalculator.NodeElement;
    }

    public boolean isChildElement() {
        return this.element instanceof ChildElement;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This needs an exact class match, so an instance of a subclass never equals a
        // KeptElement.
        if (o == null || KeptElement.class != o.getClass()) return false;
        KeptElement kept = (KeptElement) o;
        return element.equals(kept.element);
    }

    /**
     * True only when the wrapped element is a node element whose child is a PrimitiveType; any
     * other element yields false.
     */
    public boolean isPrimitiveType() {
        if (isNodeElement()) {
            return ((SyntaxModelCalculator.NodeElement) this.element).getChild() instanceof PrimitiveType;
        }
        return false;
    }


    public boolean isToken() {
        return this.element instanceof CsmToken;
    }

    public boolean isSpaceElement() {
        return this.element instanceof EmptyCsmElement;
    }

    @Override
    public int hashCode() {
        return element.hashCode();
    }

    @Override
    public String toString() {
        return "Kept{" + element + "}";
    }

    public boolean isWhitespace() {
        if (isToken()) {
            return ((CsmToken) element).c();
        }
        return false;
    }

    /**
     * True for tokens whose kind TokenKinds counts as whitespace or a comment; non-token elements
     * always give false.
     */
    public boolean hasBlankText() {
        if (isToken()) {
            return TokenKinds.isWhitespaceOrComment(((CsmToken) element).a());
        }
        return false;
    }

    @Override
    public CsmElement a() {
        return this.element;
    }
}
