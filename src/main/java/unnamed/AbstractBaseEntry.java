/*
 * Abstract subclass of AbstractBase whose two constructors pass their arguments straight to it.
 */
package unnamed;

public abstract class AbstractBaseEntry extends AbstractBase {

	public AbstractBaseEntry() {
		super();
	}

	public AbstractBaseEntry(int id, int parentId, int upId, int attribute) {
		super(id, parentId, upId, attribute);
	}
}
