/*
 * Metamodel entry that registers ReturnStmt with its simple name and package under the given
 * parent.
 */
package unnamed;

import java.util.Optional;

public class ReturnStmtMetaModel extends MetaModelBase {

  public PropertyMetaModel metaType;

  public ReturnStmtMetaModel(Optional<ParentNode> parentNode) {
    super(parentNode, ReturnStmt.class, "ReturnStmt",
            "com.github.javaparser.ast.stmt", false, false);
  }
}
