/*
 * Pairs two non-null regex rules as start and end, with value equality over both rules and
 * searches that delegate to one rule or the other.
 */
package unnamed;

import static unnamed.Checks.areEqual;
import static unnamed.Checks.checkNotNullParameter;

/**
  A pair of start and end {@link RegexRule}s.
*/
public final class EndpointPair
{
	public final RegexRule start;
	public final RegexRule end;

	public EndpointPair (RegexRule start, RegexRule end)
	{
		checkNotNullParameter (start, "start");
		checkNotNullParameter (end, "end");

		this.start = start;
		this.end = end;
	}

	public final RegexRule getEnd() {
		return end;
	}

	public final RegexRule getStart() {
		return start;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;

		// A null or non-EndpointPair argument becomes null here and so compares unequal.
		EndpointPair other = (o instanceof EndpointPair ? (EndpointPair) o : null);
		return other != null && (areEqual (start, other.start) && areEqual (end, other.end));
	}

	@Override
	public int hashCode()
	{
		// Adds each rule's hash twice; since equals compares both rules, equal pairs still hash
		// equally.
		return start.hashCode () + start.hashCode ()
			+ end.hashCode () + end.hashCode ();
	}

	@Override
	public String toString()
	{
		return start + "::" + end;
	}

	/**
	 * Searches with the end rule only; the start rule plays no part.
	 */
	public final TextMatch findFromEnd (CharSequence text)
	{
		checkNotNullParameter (text, "text");
		return end.find (text);
	}

	public final TextMatch findFromStart (CharSequence text)
	{
		checkNotNullParameter (text, "text");
		return start.find (text);
	}
}
