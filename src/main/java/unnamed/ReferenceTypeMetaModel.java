/*
 * Metamodel for ReferenceType with hasWildcard true and isInterface false. The second constructor
 * passes any node type, name, package and flags straight to TypeMetaModel.
 */
package unnamed;

import com.github.javaparser.ast.Node;

import java.util.Optional;

public class ReferenceTypeMetaModel extends TypeMetaModel {

    public ReferenceTypeMetaModel(Optional<ParentNode> parentContainerMetaModel) {
	super(parentContainerMetaModel, ReferenceType.class, "ReferenceType", "com.github.javaparser.ast.type", true, false);
    }

    public ReferenceTypeMetaModel(Optional<ParentNode> parentContainerMetaModel, Class<? extends Node> nodeType, String name, String packageName, boolean hasWildcard, boolean isInterface) {
	super(parentContainerMetaModel, nodeType, name, packageName, hasWildcard, isInterface);
    }
}
