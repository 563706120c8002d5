package unnamed;

import com.github.javaparser.ast.Node;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

/**
 * React to nodes that meet specific conditions.
 * <p>
 * You supply a predicate to test and a function to run.
 */
public class PredicateVisitor<N extends Node>
        extends VisitorBase<N> {
  /**
   * The action runs only for nodes of type c that pass the predicate. The reporter is passed
   * through untouched.
   */
  public PredicateVisitor(
          Class<N> c,
          Predicate<N> predicate,
          BiConsumer<N, ErrorReporter> action
  ) {
    super(
            c,
            (n, p) -> {
              if (predicate.test(n)) {
                action.accept(n, p);
              }
            }
    );
  }
}
