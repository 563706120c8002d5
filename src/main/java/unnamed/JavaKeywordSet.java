/*
 * Builds a singleton Java keyword set. The static initializer creates INSTANCE and registers one
 * Regex per reserved word, plus the literals true, false and null. It also keeps a regex string
 * for annotations that getAnnotationPattern returns. Class initialization completes before outside
 * code can read INSTANCE, so readers see the full list.
 */
package unnamed;

import kotlin.text.Regex;

public final class JavaKeywordSet extends KeywordRegistry {
    public final String getAnnotationPattern() {
        return annotationPattern;
    }

    public static final JavaKeywordSet INSTANCE;

    /**
     * Static and mutable, so it is shared by every JavaKeywordSet rather than held per instance.
     */
    public static String annotationPattern;

    static {
        // Matches "@", then characters up to whitespace or "(", then an optional argument list
        // ending at the first ")" because ".*?" is lazy, then optional whitespace or end of input.
        // In "@Override void f()" it matches "@Override ".
        annotationPattern = "@[^\\s\\(]*(\\(.*?\\))?(\\s|\\Z)?";
        INSTANCE = new JavaKeywordSet();
        // Assigned again after the constructor runs, so the field holds this pattern whatever the
        // construction did.
        annotationPattern = "@[^\\s\\(]*(\\(.*?\\))?(\\s|\\Z)?";

        // Each pattern is the bare word with no \\b anchors, so any word-boundary handling has to
        // come from whoever applies them.
        INSTANCE.addKeyword(new Regex("abstract"));
        INSTANCE.addKeyword(new Regex("assert"));
        INSTANCE.addKeyword(new Regex("boolean"));
        INSTANCE.addKeyword(new Regex("break"));
        INSTANCE.addKeyword(new Regex("byte"));

        INSTANCE.addKeyword(new Regex("case"));
        INSTANCE.addKeyword(new Regex("catch"));
        INSTANCE.addKeyword(new Regex("char"));
        INSTANCE.addKeyword(new Regex("class"));
        INSTANCE.addKeyword(new Regex("const"));
        INSTANCE.addKeyword(new Regex("continue"));

        INSTANCE.addKeyword(new Regex("default"));
        INSTANCE.addKeyword(new Regex("do"));
        INSTANCE.addKeyword(new Regex("double"));

        INSTANCE.addKeyword(new Regex("else"));
        INSTANCE.addKeyword(new Regex("enum"));
        INSTANCE.addKeyword(new Regex("extends"));

        INSTANCE.addKeyword(new Regex("final"));
        INSTANCE.addKeyword(new Regex("finally"));
        INSTANCE.addKeyword(new Regex("float"));
        INSTANCE.addKeyword(new Regex("for"));

        INSTANCE.addKeyword(new Regex("goto"));
        INSTANCE.addKeyword(new Regex("if"));
        INSTANCE.addKeyword(new Regex("implements"));
        INSTANCE.addKeyword(new Regex("import"));
        INSTANCE.addKeyword(new Regex("instanceof"));
        INSTANCE.addKeyword(new Regex("int"));
        INSTANCE.addKeyword(new Regex("interface"));

        INSTANCE.addKeyword(new Regex("long"));

        INSTANCE.addKeyword(new Regex("native"));
        INSTANCE.addKeyword(new Regex("new"));

        INSTANCE.addKeyword(new Regex("package"));
        INSTANCE.addKeyword(new Regex("private"));
        INSTANCE.addKeyword(new Regex("protected"));
        INSTANCE.addKeyword(new Regex("public"));

        INSTANCE.addKeyword(new Regex("return"));

        INSTANCE.addKeyword(new Regex("short"));
        INSTANCE.addKeyword(new Regex("static"));
        INSTANCE.addKeyword(new Regex("strictfp"));
        INSTANCE.addKeyword(new Regex("super"));
        INSTANCE.addKeyword(new Regex("switch"));
        INSTANCE.addKeyword(new Regex("synchronized"));

        INSTANCE.addKeyword(new Regex("this"));
        INSTANCE.addKeyword(new Regex("throw"));
        INSTANCE.addKeyword(new Regex("throws"));
        INSTANCE.addKeyword(new Regex("transient"));
        INSTANCE.addKeyword(new Regex("try"));

        INSTANCE.addKeyword(new Regex("void"));
        INSTANCE.addKeyword(new Regex("volatile"));

        INSTANCE.addKeyword(new Regex("while"));

        // The literals are registered the same way, so they are treated exactly like keywords.
        INSTANCE.addKeyword(new Regex("true"));
        INSTANCE.addKeyword(new Regex("false"));
        INSTANCE.addKeyword(new Regex("null"));
    }
}
