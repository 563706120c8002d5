/*
 * Constant-pool entry that resolves an owner index and a name-and-type index by adding an
 * interface method reference to the given ClassFileContext, returning that call's result. It
 * reports tag 11, the class-file tag for interface method references, and the kind name
 * "Interface". Both constructors defer to ConstantInfo, which either reads the entry from a stream
 * or builds it from values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class InterfaceConstant extends ConstantInfo {
	@Override
	public int resolve(ClassFileContext context, int owner, int NaT)
	{
		return context.addInterfaceMethodref(owner, NaT);
	}
	
	// constant pool tag of this entry kind
	@Override
	public int getTag() {
		return 11;
	}
	
	@Override
	public String getKindName() {
		return "Interface";
	}
	
	public InterfaceConstant(DataInputStream ds, int tagByte)
			throws IOException {
		super(ds, tagByte);
	}
	
	public InterfaceConstant(int owner, int NaT, int modifiers) {
		super(owner, NaT, modifiers);
	}
}
