/*
 * Adapts a Java Iterable to a Kotlin Sequence by returning the source's iterator on each
 * iterator() call.
 */
package unnamed;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class IterableSequence implements Sequence {
	
	@Override
	public Iterator iterator() {
		return source.iterator();
	}
	
	public IterableSequence(Iterable source) {
		
		this.source = source;
	}
	
	public final Iterable source;
}
