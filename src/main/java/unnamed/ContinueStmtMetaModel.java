/*
 * Metamodel entry that registers ContinueStmt with its simple name and package under the given
 * parent.
 */
package unnamed;

import java.util.Optional;

public class ContinueStmtMetaModel extends MetaModelBase {

  public PropertyMetaModel metaType;

  public ContinueStmtMetaModel(Optional<ParentNode> parentNode) {
    super(parentNode, ContinueStmt.class, "ContinueStmt",
            "com.github.javaparser.ast.stmt", false, false);
  }
}
