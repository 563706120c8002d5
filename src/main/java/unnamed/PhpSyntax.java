/*
 * Holds a single shared registry of PHP keyword patterns plus one exclusion pattern, and static
 * patterns for PHP open and close tags, variables, single-quoted strings and whole-line #
 * comments. Registration happens in the static block on INSTANCE, which Java initializes first
 * because its declaration comes earlier in the class; the tag and token patterns initialize after
 * that block, and the getters return them unchanged.
 */
package unnamed;

import kotlin.text.Regex;

/**
 * Syntax used by PHP.
 */
public final class PhpSyntax extends KeywordRegistry {

    public static final PhpSyntax INSTANCE = new PhpSyntax();

    static {
        // Lookaheads such as (?=\() require a following parenthesis without consuming it, so
        // array( counts as a keyword while array $x does not; die, empty, eval, exit, isset, list
        // and unset also allow whitespace before it.
        INSTANCE.registerKeyword(new Regex("__halt_compiler(?=\\()"));
        INSTANCE.registerKeyword(new Regex("abstract"));
        INSTANCE.registerKeyword(new Regex("and"));
        INSTANCE.registerKeyword(new Regex("array(?=\\()"));
        INSTANCE.registerKeyword(new Regex("as"));
        INSTANCE.registerKeyword(new Regex("break"));
        INSTANCE.registerKeyword(new Regex("callable"));
        INSTANCE.registerKeyword(new Regex("case"));
        INSTANCE.registerKeyword(new Regex("catch"));
        INSTANCE.registerKeyword(new Regex("class"));
        INSTANCE.registerKeyword(new Regex("clone"));
        INSTANCE.registerKeyword(new Regex("const"));
        INSTANCE.registerKeyword(new Regex("continue"));
        INSTANCE.registerKeyword(new Regex("declare"));
        INSTANCE.registerKeyword(new Regex("default"));
        INSTANCE.registerKeyword(new Regex("die(?=\\s*\\()"));
        INSTANCE.registerKeyword(new Regex("do"));
        INSTANCE.registerKeyword(new Regex("echo"));
        INSTANCE.registerKeyword(new Regex("else"));
        INSTANCE.registerKeyword(new Regex("elseif"));
        INSTANCE.registerKeyword(new Regex("empty(?=\\s*\\()"));
        INSTANCE.registerKeyword(new Regex("enddeclare"));
        INSTANCE.registerKeyword(new Regex("endfor"));
        INSTANCE.registerKeyword(new Regex("endforeach"));
        INSTANCE.registerKeyword(new Regex("endif"));
        INSTANCE.registerKeyword(new Regex("endswitch"));
        INSTANCE.registerKeyword(new Regex("endwhile"));
        INSTANCE.registerKeyword(new Regex("eval(?=\\s*\\()"));
        INSTANCE.registerKeyword(new Regex("exit(?=\\s*\\()"));
        INSTANCE.registerKeyword(new Regex("extends"));
        INSTANCE.registerKeyword(new Regex("final"));
        INSTANCE.registerKeyword(new Regex("finally"));
        INSTANCE.registerKeyword(new Regex("for"));
        INSTANCE.registerKeyword(new Regex("foreach"));
        INSTANCE.registerKeyword(new Regex("function"));
        INSTANCE.registerKeyword(new Regex("global"));
        INSTANCE.registerKeyword(new Regex("goto"));
        INSTANCE.registerKeyword(new Regex("if"));
        INSTANCE.registerKeyword(new Regex("implements"));
        INSTANCE.registerKeyword(new Regex("include"));
        INSTANCE.registerKeyword(new Regex("include_once"));
        INSTANCE.registerKeyword(new Regex("instanceof"));
        INSTANCE.registerKeyword(new Regex("insteadof"));
        INSTANCE.registerKeyword(new Regex("interface"));
        INSTANCE.registerKeyword(new Regex("isset(?=\\s*\\()"));
        INSTANCE.registerKeyword(new Regex("list(?=\\s*\\()"));
        INSTANCE.registerKeyword(new Regex("namespace"));
        INSTANCE.registerKeyword(new Regex("new"));
        INSTANCE.registerKeyword(new Regex("or"));
        INSTANCE.registerKeyword(new Regex("print"));
        INSTANCE.registerKeyword(new Regex("private"));
        INSTANCE.registerKeyword(new Regex("protected"));
        INSTANCE.registerKeyword(new Regex("public"));
        INSTANCE.registerKeyword(new Regex("require"));
        INSTANCE.registerKeyword(new Regex("require_once"));
        INSTANCE.registerKeyword(new Regex("return"));
        INSTANCE.registerKeyword(new Regex("static"));
        INSTANCE.registerKeyword(new Regex("switch"));
        INSTANCE.registerKeyword(new Regex("throw"));
        INSTANCE.registerKeyword(new Regex("trait"));
        INSTANCE.registerKeyword(new Regex("try"));
        INSTANCE.registerKeyword(new Regex("unset(?=\\s*\\()"));
        INSTANCE.registerKeyword(new Regex("use"));
        INSTANCE.registerKeyword(new Regex("var"));
        INSTANCE.registerKeyword(new Regex("while"));
        INSTANCE.registerKeyword(new Regex("xor"));
        INSTANCE.registerKeyword(new Regex("yield"));
        // Matches elseif, with an optional directly attached parenthesized group, only when no {
        // or ; follows anywhere before the end of the input; e.g. elseif ($a) at the end matches,
        // but elseif ($a) { does not.
        INSTANCE.registerExcluded(new Regex("\\b(?:elseif)\\b(?:\\(.*?\\))?(?=[^\\{\\;]*\\z)"));
    }

    public PhpSyntax() {
        super(false);
    }

    public final EndpointPair getPhpBlock() {
        return phpBlock;
    }

    public final Regex getCommentPattern() {
        return commentPattern;
    }

    public final Regex getSingleQuotedPattern() {
        return singleQuotedPattern;
    }

    public final Regex getVariablePattern() {
        return variablePattern;
    }


    /**
     * The opening marker is <?php or <?=, and the closing marker is ?>.
     */
    public static final EndpointPair phpBlock = new EndpointPair(RegexFactory.asPattern("<\\?php|<\\?="), RegexFactory.asPattern("\\?>"));
    /**
     * A dollar sign, then a letter or underscore, then letters, digits or underscores: $user_1
     * matches, $1x does not.
     */
    public static final Regex variablePattern = new Regex("\\$[a-zA-Z_][a-zA-Z0-9_]*");
    /**
     * A quote counts only if not preceded by a lone backslash, so a backslash-quote inside the
     * string is skipped while an escaped backslash before a quote does not hide it; an unclosed
     * string runs to the end of its line or input.
     */
    public static final Regex singleQuotedPattern = new Regex("(?<![^\\\\]\\\\)'(.*?(?<![^\\\\]\\\\)'|(.*?(\n|\\z)))");
    /**
     * Only lines whose first non-space character is # match, so a # after code on the same line is
     * not matched here.
     */
    public static final Regex commentPattern = new Regex("(?m)^\\s*#.*?(\n|\\z)");
}
