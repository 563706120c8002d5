package unnamed;

import static unnamed.NullChecks.areEqual;
import static unnamed.NullChecks.checkParam;

/**
  A pair of start and end {@link Endpoint}s.
*/
public final class EndpointPair
{
	public final Endpoint start;
	public final Endpoint end;

	/**
	 * Both endpoints are required and fixed for the lifetime of the pair.
	 */
	public EndpointPair (Endpoint start, Endpoint end)
	{
		checkParam (start, "start");
		checkParam (end, "end");

		this.start = start;
		this.end = end;
	}

	public final Endpoint getEnd() {
		return end;
	}

	public final Endpoint getStart() {
		return start;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;

		EndpointPair other = (o instanceof EndpointPair ? (EndpointPair) o : null);
		// Order matters: a pair with start and end swapped is not equal.
		return other != null && (areEqual (start, other.start) && areEqual (end, other.end));
	}

	@Override
	public int hashCode()
	{
		// Each hash is added twice, so the result is twice the plain sum, consistent with equals.
		return start.hashCode () + start.hashCode ()
			+ end.hashCode () + end.hashCode ();
	}

	@Override
	public String toString()
	{
		return start + "::" + end;
	}

	/**
	 * Searches the text using only the end endpoint.
	 */
	public final TextMatch findFromEnd (CharSequence text)
	{
		checkParam (text, "text");
		return end.find (text);
	}

	public final TextMatch findFromStart (CharSequence text)
	{
		checkParam (text, "text");
		return start.find (text);
	}
}
