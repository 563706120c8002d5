package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The values a setting may take: strings or integers to pick from.
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PossibleIntegers {
    // Both arrays default to empty, so either may be left out.
    String[] possibleStrings() default {};

    int[] possibleIntegers() default {};
}
