/*
 * Abstract base for pattern rules: subclasses supply find, matchAt, equals and hashCode, and the
 * base derives whole-text matching, a default start index and match objects from them.
 */
package unnamed;

public abstract class RegexRule {
    @Override
    public abstract boolean equals(Object other);

    @Override
    public abstract int hashCode();

    public abstract TextMatch find(CharSequence input, int startIndex);

    // default-argument form of find: when the mask has bit 2 set, startIndex falls back to 0
    public static TextMatch find(RegexRule rule, CharSequence input, int startIndex, int defaultMask, Object marker) {
        // Any non-null marker is rejected; only the mask bit changes the call.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: find");
        }
        if ((defaultMask & 2) != 0) {
            startIndex = 0;
        }
        return rule.find(input, startIndex);
    }

    public TextMatch find(CharSequence input) {
        return find(input, 0);
    }

    public abstract boolean matchAt(int startIndex, CharSequence input);

    public final boolean matches(CharSequence text) {
        Checks.checkNotNullParameter(text, "text");
        TextMatch m = find(text, 0);
        // The match found from index 0 must span the whole text: for text of length 3, a match
        // from 0 to 2 gives false, as does no match.
        if (m == null || m.start() != 0 || m.end() != text.length()) {
            return false;
        }
        return true;
    }

    public TextMatch matcher(CharSequence text) {
        Checks.checkNotNullParameter(text, "text");
        return new TextMatch(this, text);
    }
}
