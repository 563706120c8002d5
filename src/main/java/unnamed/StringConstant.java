/*
 * Constant item tagged 's' that holds a UTF-8 pool index and looks up its text through the
 * context. toString wraps that text in double quotes.
 */
package unnamed;

public class StringConstant extends ConstantItem {
	public int index;
	
	public StringConstant(int index, ClassFileContext cc)
	{
		super('s', cc);
		this.index = index;
	}
	
	public String getText() {
		return context.getUtf8(index);
	}
	
	@Override
	public String toString() {
		return '"' + getText() + '"';
	}
}
