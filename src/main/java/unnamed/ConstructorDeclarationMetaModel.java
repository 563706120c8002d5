/*
 * Metamodel for ConstructorDeclaration that passes its name, package and two false flags to
 * BaseMetaModel; metaAttributes stays null until assigned.
 */
package unnamed;

import java.util.Optional;

public class ConstructorDeclarationMetaModel extends BaseMetaModel {

    public AttributeList metaAttributes;

    public ConstructorDeclarationMetaModel(Optional<ParentNode> parentContainerMetaModel) {
	super(parentContainerMetaModel, ConstructorDeclaration.class, "ConstructorDeclaration", "com.github.javaparser.ast.body", false, false);
    }
}
