/*
 * Compiles one regular expression once, when the class loads, and hands the same Pattern to every
 * caller through getPattern.
 */
package unnamed;

import java.util.regex.Pattern;

public final class PatternHolder {

    public static final Pattern pattern;

    public static final Pattern getPattern() {
        return pattern;
    }

    static {
        Pattern compiled = Pattern.compile("(/.*?)?\" *= *crs");
        Checks.checkNotNullExpressionValue(compiled, "java.util.regex.Pattern.compile(this, flags)");
        pattern = compiled;
    }
}
