/*
 * Checks the editor's text patterns: single regex rules, composites that report which pattern
 * matched, keyword sets, indentation patterns, and scans that skip strings, comments or bracketed
 * parts.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class PatternTest {
    @Test
    public void regexAndLambdaPatternsFindAndMatch() {
        RegexRule word = RegexFactory.asPattern("\\bint\\b");
        assertEquals(4, word.find("foo int x", 0).start());
        // From offset 5 the search starts inside "int", so the word is not found again.
        assertNull(word.find("foo int x", 5));
        assertTrue(word.matchAt(4, "foo int x"));
        assertTrue(word.matches("int"));
        assertFalse(word.matches("int x"));

        // The escaped quote stays inside the literal. The line comment's match below includes its
        // newline.
        TextMatch s = CodeSkipper.getStringLiteral().find("a = \"b\\\"c\"; d", 0);
        assertEquals("\"b\\\"c\"", s.group());
        assertEquals("/* x */", CodeSkipper.getBlockComment().find("a /* x */ b", 0).group());
        assertEquals("// c\n", CodeSkipper.getLineComment().find("x // c\ny", 0).group());
    }

    @Test
    public void compositeMatchesEarliestAndNamesTheGroup() {
        CompositePattern p = new CompositePattern(Arrays.asList(EditorPatternsKt.getOpenBrace(), EditorPatternsKt.getCloseBrace()));
        // The composite finds the earliest hit of either brace. group(n) holds the text of the
        // n-th pattern and is null for a pattern that did not match.
        CompositePattern.Matcher m = p.matcher("a { b } c");
        assertTrue(m.find());
        assertEquals(2, m.start());
        assertEquals("{", m.group(1));
        assertNull(m.group(2));
        assertEquals(EditorPatternsKt.getOpenBrace(), m.getMatchedPattern());
        assertTrue(m.find());
        assertEquals(6, m.start());
        assertEquals(EditorPatternsKt.getCloseBrace(), m.getMatchedPattern());
        assertFalse(m.find());
        // structural equality, as the indenter compares against fresh composites
        assertEquals(p, new CompositePattern(Arrays.asList(EditorPatternsKt.getOpenBrace(), EditorPatternsKt.getCloseBrace())));
        // a region restarts the search
        m.region(4, 9);
        assertTrue(m.find());
        // The open brace at 2 lies outside the region, so the first hit is the close brace at 6.
        assertEquals(6, m.start());
    }

    @Test
    public void keywordSetsMatchWholeWords() {
        kotlin.text.Regex keywords = JavaKeywordSet.INSTANCE.getPattern();
        assertTrue(keywords.containsMatchIn("public int x;"));
        assertFalse(keywords.containsMatchIn("integer publicity"));
        // The setter rule matches a setter whose body is still open, not one that closes on the
        // same line.
        assertTrue(KotlinRegexRules.INSTANCE.getSetterRule().matchAt(0, "set(value) { field = value"));
        assertFalse(KotlinRegexRules.INSTANCE.getSetterRule().matchAt(0, "set(value) { field = value }"));
    }

    @Test
    public void cFamilyOffsettersIndentAfterOpenersAndBracelessControlStatements() {
        CompositePattern offsetters = new CompositePattern(IndentPatterns.getOffsetters());
        // A line ending in "{", a braceless while and a bare case label each call for an indent.
        // The same statements completed on one line do not match their keyword patterns.
        assertTrue(LineOffsetsKt.contains("int f() {", offsetters));
        assertTrue(LineOffsetsKt.contains("while (i < n)", offsetters));
        assertFalse(LineOffsetsKt.contains("while (i < n) {}; x();", EditorPatternsKt.getControlKeywords()));
        assertTrue(LineOffsetsKt.contains("case 1:", offsetters));
        assertFalse(LineOffsetsKt.contains("case 1: break;", EditorPatternsKt.getCaseLabels()));
        assertTrue(LineOffsetsKt.contains("}", new CompositePattern(IndentPatterns.getDeoffsetters())));
    }

    @Test
    public void lineHelpersAndClosingSearchSkipIgnoredRegions() {
        assertTrue(LineOffsetsKt.contains("if (x) {", EditorPatternsKt.getOpenBrace()));
        assertFalse(LineOffsetsKt.startsWith("if (x) {", EditorPatternsKt.getOpenBrace()));
        // The braces inside the string and the comment are skipped, so the "{" at 0 closes at the
        // last character.
        String code = "{ \"}\" /* } */ { } }";
        assertEquals(code.length() - 1, CodeSkipper.findClosingBrace(0, code));
        assertEquals(2, LineOffsetsKt.getLineOf("a\nb\nc", 4));
    }

    @Test(timeout = 5000)
    public void enclosedScansStopAtAnUnclosedOpenerAndSkipEnclosedHits() {
        // An unclosed "(" hides the comma after it, which gives -1. In "g(b, c), d" the enclosed
        // comma is skipped and 7 is found.
        assertEquals(-1, RegexTextKt.indexOfIgnoring(",", "f(a, b", "()"));
        assertEquals(7, RegexTextKt.indexOfIgnoring(",", "g(b, c), d", "()"));
        // Only the first comma splits; the one after the unclosed "<" stays inside "Map<K, V".
        assertArrayEquals(new String[]{"a", "Map<K, V"}, RegexTextKt.splitIgnoringEnclosed("a, Map<K, V", " *, *", "<>"));
    }
}
