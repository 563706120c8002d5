/*
 * Reports every NodeWithName or SimpleName whose identifier equals the keyword exactly, using a
 * message formatted once in the constructor. Each visit reports first and then calls super.visit,
 * so names nested below are checked as well.
 */
package unnamed;

/**
 * This visitor checks for keywords being used in illegal places.
 */
public class KeywordIdentifierVisitor extends AbstractVisitor {

    public final String keyword;
    public final String message;

    public KeywordIdentifierVisitor(String keyword) {
        this.keyword = keyword;
        this.message = StringFormatter.format("'%s' cannot be used as an identifier as it is a keyword.", keyword);
    }

    @Override
    public void visit(NodeWithName n, ErrorReporter r) {
        if (n.getIdentifier().equals(this.keyword)) {
            r.report(n, this.message);
        }
        super.visit(n, r);
    }

    @Override
    public void visit(SimpleName n, ErrorReporter r) {
        if (n.getIdentifier().equals(this.keyword)) {
            r.report(n, this.message);
        }
        super.visit(n, r);
    }
}
