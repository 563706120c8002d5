/*
 * Describes the DoubleLiteralExpression node type to the parent metamodel by its class, name and
 * package.
 */
package unnamed;

import java.util.Optional;

public class DoubleLiteralExprMetaModel extends LiteralStringValueExprMetaModel {

    public DoubleLiteralExprMetaModel(Optional<ParentNode> optional) {
        super(optional, DoubleLiteralExpression.class,
                "DoubleLiteralExpr", "com.github.javaparser.ast.expr",
                false, false);
    }
}
