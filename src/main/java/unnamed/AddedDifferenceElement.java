/*
 * Marks one concrete-syntax element as an addition in a difference, so isAdded always answers
 * true. It also offers checks and a conversion for that element. toLexicalElement turns a node
 * element into child text and a token into a lexical token, so callers can test the kind first.
 * Equality and hashing depend on the wrapped element alone.
 */
package unnamed;

import com.github.javaparser.printer.concretesyntaxmodel.CsmElement;
import com.github.javaparser.printer.concretesyntaxmodel.CsmToken;
import com.github.javaparser.printer.lexicalpreservation.DifferenceElement;

public class AddedDifferenceElement implements DifferenceElement {
    public final CsmElement element;

    public AddedDifferenceElement(CsmElement element) {
	this.element = element;
    }

    @Override
    public CsmElement getElement() {
	return element;
    }

    @Override
    public boolean isAdded() {
	return true;
    }

    public boolean isIndentElement() {
	return element instanceof EmptyCsmElement;
    }

    public boolean isChildElement() {
	return element instanceof ChildElement;
    }

    public LexicalElement toLexicalElement() {
	if (element instanceof SyntaxModelCalculator.NodeElement) {
	    return new ChildTextElement(((SyntaxModelCalculator.NodeElement)element).getNode());
	} else if (element instanceof CsmToken) {
	    return new LexicalToken(((CsmToken)element).getTokenType(), ((CsmToken)element).getContent(null));
	} else {
	    // Any other element kind, such as an EmptyCsmElement, throws with that kind's simple name.
	    throw new UnsupportedOperationException(element.getClass().getSimpleName());
	}
    }

    @Override
    public boolean equals(Object o) {
	if (this == o) return true;
	// The classes must match exactly, so a subclass instance never equals an instance of this
	// class.
	if (o == null || AddedDifferenceElement.class != o.getClass()) return false;
	AddedDifferenceElement that = (AddedDifferenceElement) o;
	return element.equals(that.element);
    }

    @Override
    public int hashCode() {
	return element.hashCode();
    }

    @Override
    public String toString() {
	return "Added{" +
		element +
		"}";
    }
}
