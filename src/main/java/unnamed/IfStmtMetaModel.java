/*
 * Metamodel for if statements that registers IfStatement under the name "IfStmt" in the
 * com.github.javaparser.ast.stmt package. It exposes one AttributeList field per property, and the
 * constructor leaves all of them unset.
 */
package unnamed;

import java.util.Optional;

public class IfStmtMetaModel extends MetaModelBase {
	
	public AttributeList condition;
	public AttributeList thenStatement;
	public AttributeList elseStatement;
	public AttributeList comment;
	public AttributeList range;
	public AttributeList orphanComments;
	public AttributeList data;
	
	public IfStmtMetaModel(Optional<ParentNode> parentMetaModel) {
		super(parentMetaModel, (Class)(IfStatement.class), "IfStmt", "com.github.javaparser.ast.stmt", false, false);
	}
}
