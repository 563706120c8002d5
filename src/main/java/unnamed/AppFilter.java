package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The app ids in which the annotated class or action is left out; the opposite of
 * {@link ActionTarget}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AppFilter {
    /**
     * Each entry is one app id. The class or action is left out in every app listed.
     */
    String[] id();
}
