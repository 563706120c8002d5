/*
 * An integer literal node fixed to the text of Integer.MIN_VALUE, with an optional source
 * position, whose accept methods dispatch to the visitor overload for this exact type rather than
 * the IntegerLiteralExpr one.
 */
package unnamed;

import com.qamar.legacy.javaparser.ast.visitor.GenericVisitor;
import com.qamar.legacy.javaparser.ast.visitor.VoidVisitor;

public final class IntegerMinValueExpr extends IntegerLiteralExpr
{

    public IntegerMinValueExpr()
    {

        super("-2147483648");
    }

    @Override
    public <R, A> R accept(GenericVisitor<R, A> visitor, A argument)
    {

        R result = visitor.visit(this, argument);
        return result;
    }

    public IntegerMinValueExpr(int beginLine, int beginColumn, int endLine, int endColumn)
    {

        super(beginLine, beginColumn, endLine, endColumn, "-2147483648");
    }

    @Override
    public <A> void accept(VoidVisitor<A> visitor, A argument)
    {

        visitor.visit(this, argument);
    }
}
