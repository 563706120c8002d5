package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With debug = true the annotated class or action is only enabled in debuggable builds.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BuildVariant {
    /**
     * This has no default, so every use of the annotation must state debug explicitly.
     */
    boolean debug();
}
