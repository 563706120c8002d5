/*
 * Holds an immutable pair of a RegexRule and an EndpointPair, both required to be non-null at
 * construction. It gives them value-based equals, hashCode and toString, so two instances with
 * equal parts compare equal and work interchangeably as map keys.
 */
package unnamed;

public final class DelimitedPattern {

    /***************************************************************************************
     * Variables
     **************************************************************************************/
    public final RegexRule pattern;

    /**
     * The endpoint pair that goes with pattern; equality and the hash depend on it too.
     */
    public final EndpointPair delimiter;

    /***************************************************************************************
     * Constructors
     **************************************************************************************/
    /**
     * @param pattern   the new pattern.
     * @param delimiter the new delimiter.
     */
    public DelimitedPattern(final RegexRule pattern, final EndpointPair delimiter) {
        super();
        Checks.checkNotNull(pattern, "pattern");
        // Both checks run before either field is assigned, so a constructed instance never holds a
        // null part.
        Checks.checkNotNull(delimiter, "delimiter");
        this.pattern = pattern;
        this.delimiter = delimiter;
    }

    /***************************************************************************************
     * Methods
     **************************************************************************************/
    /**
     * @return {@link #delimiter}
     */
    public final EndpointPair getDelimiter() {
        return this.delimiter;
    }

    /**
     * @return {@link #pattern}
     */
    public final RegexRule getPattern() {
        return this.pattern;
    }

    /***************************************************************************************
     * boolean Methods
     **************************************************************************************/
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this != o) {
            if (o instanceof DelimitedPattern) {
                final DelimitedPattern other = (DelimitedPattern) o;
                // Each field is compared with Checks.areEqual, and both must match. The same
                // instance short-circuits to true, and any non-DelimitedPattern gives false.
                return Checks.areEqual(this.pattern, other.pattern) && Checks.areEqual(this.delimiter, other.delimiter);
            }
            return false;
        }
        return true;
    }

    /***************************************************************************************
     * int Methods
     **************************************************************************************/
    @Override
    public int hashCode() {
        // The result is 31 × hash(pattern) + hash(delimiter), with a null part counted as 0. A
        // pattern hash of 2 and a delimiter hash of 5 give 67.
        final RegexRule pattern = this.pattern;
        int delimiterHash = 0;
        int result = 0;
        if (pattern != null) {
            result = pattern.hashCode();
        }
        result *= 31;
        final EndpointPair delimiter = this.delimiter;
        if (delimiter != null) {
            delimiterHash = delimiter.hashCode();
        }
        return result + delimiterHash;
    }

    /***************************************************************************************
     * Methods
     **************************************************************************************/
    @Override
    public String toString() {
        // Each part is rendered through its own toString, as in "DelimitedPattern(pattern=…,
        // delimiter=…)".
        return "DelimitedPattern(pattern=" + this.pattern + ", delimiter=" + this.delimiter + ")";
    }
}
