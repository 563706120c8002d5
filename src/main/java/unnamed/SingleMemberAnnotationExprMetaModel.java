/*
 * Describes the SingleMemberAnnotationExpression node type to the parent metamodel by class, name
 * and package; memberSpec starts null and is not set here.
 */
package unnamed;

import java.util.Optional;

public class SingleMemberAnnotationExprMetaModel extends AnnotationExprMetaModel {

    public PropertyMetaModel memberSpec;

    public SingleMemberAnnotationExprMetaModel(Optional<ParentNode> optional) {
        super(optional, SingleMemberAnnotationExpression.class,
                "SingleMemberAnnotationExpr", "com.github.javaparser.ast.expr",
                false, false);
    }
}
