/*
 * Type metamodel. The one-argument constructor registers Type.class as "Type" in
 * com.github.javaparser.ast.type, with abstract_ true and hasWildcard_ false. The full constructor
 * lets callers pass their own node class, name, package and flags.
 */
package unnamed;

import com.github.javaparser.ast.Node;

import java.util.Optional;

public class TypeMetaModel extends TypeBaseMetaModel {
	
	public AttributeList nodeProperty;

	public TypeMetaModel(Optional<ParentNode> parentMetaModel, Class<? extends Node> nodeClass, String name, String packageName, boolean abstract_, boolean hasWildcard_) {
		super(parentMetaModel, nodeClass, name, packageName, abstract_, hasWildcard_);
	}
	
	public TypeMetaModel(Optional<ParentNode> parentMetaModel) {
		this(parentMetaModel, Type.class, "Type", "com.github.javaparser.ast.type", true, false);
	}
	
}
