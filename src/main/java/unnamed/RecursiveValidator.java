/*
 * Applies a wrapped validator to a node and then, depth-first in pre-order, to every descendant
 * reachable through r(). One error reporter is shared across the whole tree.
 */
package unnamed;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.validator.Validator;

public class RecursiveValidator implements Validator {

    public final Validator validator;

    public RecursiveValidator(com.github.javaparser.ast.validator.Validator validator) {
        this.validator = validator;
    }

    @Override
    public final void accept(Node node, ErrorReporter errorReporter) {
        validator.accept(node, errorReporter); // Validate the current node
        for (Node child : node.r()) { // Consider all children
            accept(child, errorReporter); // Recursion
        }
    }
}
