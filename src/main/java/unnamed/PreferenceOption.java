package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a setting: a method that receives the value, or a field that holds it. The value is
 * stored under "path.name" (the member's name when name is empty) in the "settings" preferences.
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PreferenceOption {
    String path() default "";

    String name() default "";

    int pos() default 0;

    // Annotation members cannot be null, so each type has a plain default: false, 0 or "".
    boolean defaultBoolean() default false;

    int defaultInteger() default 0;

    String defaultString() default "";
}
