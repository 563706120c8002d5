package unnamed;

//--------------------------------------------------------------------------------
/**
 * A cursor over the chunks of a {@link ChunkSource}.
 */
public class ChunkCursor
{
	public ChunkSource source;
	/**
	 * All fields start at -1, so the first advance asks the source for index 0.
	 */
	public int    index       = -1;
	public long startOffset = -1;
	public long endOffset   = -1;
	public long markStart   = -1;
	public long markEnd     = -1;

//--------------------------------------------------------------------------------
  public ChunkCursor(ChunkSource source)
	{
	this.source = source;
	}


//--------------------------------------------------------------------------------
	/**
	* Advances the cursor to the next chunk.
	*/
	public void advance()
	{
	    int newIndex = index + 1;
	    // index isn't changed here; updating the cursor is left to source.moveTo.
	    source.moveTo(this, newIndex);
	}


//--------------------------------------------------------------------------------
	/**
	* Returns whether there is a next chunk.
	*/
	public boolean hasNextEntry()
	{
	    return source.hasEntry(index + 1);
	}

	/**
	* Returns the value of the source's current entry.
	*/
	public int getCurrentValue()
	{
	    // Reads the source's current entry, not one looked up by this cursor's index.
	    return source.getCurrent().value;
	}
}
