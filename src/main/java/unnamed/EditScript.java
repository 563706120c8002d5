package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

//--------------------------------------------------------------------------------

/**
 * An EditScript is a list of edit blocks relative to a {@link ClassFileContext}.
 * Scripts can be copied, remapped to another context, shifted and serialized.
 */

public class EditScript implements Cloneable {

    public ClassFileContext sequence;
    public ArrayList blocks;


    //--------------------------------------------------------------------------------
	/**
	* Create an edit script.
	*/

	public EditScript(ClassFileContext sequence)
	{
	    this.sequence = sequence;
		this.blocks   = new ArrayList();
    }

	/**
	 * Reads the layout writeTo produces: an unsigned 16-bit count, then startA, endA, startB and
	 * indexB per block. Unlike add, empty ranges are kept here.
	 */
	public EditScript(ClassFileContext sequence, DataInputStream in)
	throws IOException
	{
	    this.sequence = sequence;
		int size = in.readUnsignedShort();
		ArrayList blocks = new ArrayList(size);

    	for (int i = 0; i < size; i++)
		{
			int a = in.readUnsignedShort();
			int b = in.readUnsignedShort();
			int c = in.readUnsignedShort();
			int d = in.readUnsignedShort();

			blocks.add(new EditBlock(a, b, c, d));
		}

		this.blocks = blocks;
    }

	public int size()
	{
	    return blocks.size();
	}

	public int getStartA(int index)
	{
	    return ((EditBlock)blocks.get(index)).startA;
	}

	public int getEndA(int index)
	{
	    return ((EditBlock)blocks.get(index)).endA;
	}

	public int getStartB(int index)
	{
	    return ((EditBlock)blocks.get(index)).startB;
	}

	public int getIndexB(int index)
	{
	    return ((EditBlock)blocks.get(index)).indexB;
	}

    //--------------------------------------------------------------------------------

	public void insertAt(int index, int startA, int endA, int startB, int indexB)
	{
	    // Ranges with startA >= endA are dropped without notice, so size() may stay the same.
	    if (startA < endA)
	    {
			blocks.add(index, new EditBlock(startA, endA, startB, indexB));
	    }
	}

	public void add(int startA, int endA, int startB, int indexB)
	{
	    if (startA < endA)
	    {
			blocks.add(new EditBlock(startA, endA, startB, indexB));
	    }
	}

    //--------------------------------------------------------------------------------
	/*
	* Insert copies of another edit script's entries before a given index,
	* keeping their order. The first three positions of each copied entry
	* are offset by the given amount; empty ranges are skipped.
	*
	* @param index the index before which the entries are inserted
	* @param src the script whose entries are copied
	* @param overlap the amount added to the copied positions
	*/

	public void insertEntries(int    index,
							  EditScript src,
							  int    overlap)
    {
    	int end = src.size();
    	// Walking backwards while inserting at the same index keeps source order: for [X, Y], Y
    	// goes in first, then X lands in front of it.
    	while (--end >= 0) {
			EditBlock b = (EditBlock)src.blocks.get(end);

			// indexB is copied without the offset.
			this.insertAt(index,
						  b.startA + overlap,
						  b.endA + overlap,
						  b.startB + overlap,
						  b.indexB);
    	}
    }

    //--------------------------------------------------------------------------------

	public EditScript remapTo(ClassFileContext sequence, Map remap)
	{
	    EditScript remapped = new EditScript(sequence);
	    ClassFileContext srcSeq = this.sequence;

	    int size = this.size();
	    for (int i = 0; i < size; i++)
	    {
			EditBlock block = (EditBlock)blocks.get(i);

			// Only indexB goes through mapIndex; the three positions carry over unchanged, and add
			// drops any empty range.
			int dstIndexB = srcSeq.mapIndex(block.indexB, sequence, remap);
			remapped.add(block.startA, block.endA, block.startB, dstIndexB);
	    }

	    return remapped;
	}

    //--------------------------------------------------------------------------------
	/*
	* Update entries after <code>instructionIndex</code> for insertion or
	* deletion of <code>instructionCount</code> entries.
	*
	* @param instructionIndex where instructions have been inserted or deleted
	* @param instructionCount the number of instructions added
	* (&gt;0) or deleted (&lt;0)
	* @param inclusive if true, also update entries for the given instruction
	*/

	public void shiftEntries(int     instructionIndex,
							 int     instructionCount,
							 boolean inclusive)
	{
    	int end = this.size();

    	// Blocks are changed in place, so every script sharing these EditBlock objects sees the
    	// shift.
    	for (int i = 0; i < end; i++)
    	{
			EditBlock block = (EditBlock)blocks.get(i);

			// An instruction after the specified index will have its
			// own index incremented by <code>instructionCount</code>.
			block.startA = shiftIndex(block.startA, instructionIndex, instructionCount, inclusive);
			block.endA = shiftIndex(block.endA, instructionIndex, instructionCount, inclusive);
			block.startB = shiftIndex(block.startB, instructionIndex, instructionCount, inclusive);
    	}
    }

    //--------------------------------------------------------------------------------

	public static int shiftIndex(int     i,
								 int     index,
								 int     count,
								 boolean inclusive)
    {
		// With index 5 and count 2, i = 6 becomes 8; i = 5 stays 5 unless inclusive, which makes
		// it 7; i = 4 is unchanged.
		return (i > index || (inclusive && i == index))
								? i + count
								: i;
    }

    //--------------------------------------------------------------------------------

	public void writeTo(DataOutputStream out)
    throws IOException
	{
	    int count = this.size();
	    // writeShort keeps only the low 16 bits, so a count or position above 65535 wraps; 65536
	    // is read back as 0.
	    out.writeShort(count);

		for (int i = 0; i < count; i++)
		{
			EditBlock block = (EditBlock)blocks.get(i);
			out.writeShort(block.startA);
			out.writeShort(block.endA);
			out.writeShort(block.startB);
			out.writeShort(block.indexB);
		}
    }

    //--------------------------------------------------------------------------------

	@Override
    public Object clone()
	throws CloneNotSupportedException
	{
    	EditScript copy = (EditScript)super.clone();
		// The list is new, but its EditBlock objects are shared, so shiftEntries on either script
		// changes both.
		copy.blocks = new ArrayList(this.blocks);
		return copy;
    }
}
