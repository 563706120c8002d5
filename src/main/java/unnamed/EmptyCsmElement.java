/*
 * Concrete syntax model element with no state of its own. Every instance equals every other and
 * hashes to 1.
 */
package unnamed;

import com.github.javaparser.printer.concretesyntaxmodel.CsmElement;

public class EmptyCsmElement implements CsmElement {
	
	
	@Override
	public boolean equals(Object that) {
		return that instanceof EmptyCsmElement;
	}
	
	@Override
	public int hashCode() {
		return 1;
	}
}
