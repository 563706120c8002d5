package unnamed;

import com.github.javaparser.javadoc.JavadocBlockTag;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Extracts a JavadocComment instance from a String that represents a Javadoc comment.
 */
public class JavadocParser {

    public static String tagPrefix = "@";
    /**
     * Matches "@" only at a line start after optional whitespace. An "@" inside a line never
     * starts a new tag.
     */
    public static Pattern tagPattern = Pattern.compile("^\\s*" + tagPrefix, Pattern.MULTILINE);

    public static boolean startsWithTag(String line) {
        return line.trim().startsWith(tagPrefix);
    }

    public static JavadocComment parseJavadoc(String text) {
        List<String> lines = splitLines(ParserUtils.normalizeLineEndings(text, ParserUtils.EOL));
        // indexOf returns the first equal line. Any earlier equal line would also start with a
        // tag, so this is the first tag's index.
        int firstTagPosition = lines.stream().filter(JavadocParser::startsWithTag).map(lines::indexOf).findFirst().orElse(-1);
        String descriptionText;
        List<String> tags;
        if (firstTagPosition == -1) {
            descriptionText = stripTrailing(String.join(ParserUtils.EOL, lines));
            tags = Collections.emptyList();
        } else {
            descriptionText = stripTrailing(String.join(ParserUtils.EOL, lines.subList(0, firstTagPosition)));
            String tagsBlock = lines.subList(firstTagPosition, lines.size()).stream().collect(Collectors.joining(ParserUtils.EOL));
            // Splitting consumes each line-leading "@", so it is put back before the tag is
            // parsed.
            tags = tagPattern.splitAsStream(tagsBlock).filter(ParserUtils.NOT_EMPTY).map(l -> tagPrefix + l).collect(Collectors.toList());
        }
        JavadocComment javadocComment = new JavadocComment(JavadocDescription.parseText(descriptionText));
        tags.forEach(i -> javadocComment.addBlockTag(parseBlockTag(i)));
        return javadocComment;
    }

    public static JavadocBlockTag parseBlockTag(String text) {
        // The first character is a @, ignore it
        text = text.trim().substring(1);
        String tag = ParserUtils.firstWord(text);
        // For "@param x the value", tag is "param" and rest is "x the value".
        String rest = text.substring(tag.length()).trim();
        return new JavadocBlockTag(tag, rest);
    }

    /**
     * Counts the spaces and tabs before a leading "*": "  * text" gives 2. Returns -1 when no "*"
     * follows the whitespace.
     */
    public static int findIndentDepth(String line) {
        if (line.startsWith("*")) {
            return 0;
        }
        if ((line.startsWith(" ") || line.startsWith("\t")) && line.length() > 1) {
            int subLevel = findIndentDepth(line.substring(1));
            if (subLevel == -1) {
                return -1;
            } else {
                return subLevel + 1;
            }
        }
        return -1;
    }

    /**
     * Only trailing whitespace is removed; leading whitespace is kept.
     */
    public static String stripTrailing(String text) {
        while (!text.isEmpty() && Character.isWhitespace(text.charAt(text.length() - 1))) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Splits the text of a Javadoc comment into lines. Where a line starts with a "*" (after any whitespace),
     * that prefix is discarded, including one extra space or tab if present. Blank lines are made empty, and
     * empty lines at the start and at the end are removed.
     */
    public static List<String> splitLines(final String text) {
        // String.split always yields at least one element, so lines.get(0) below never fails.
        List<String> lines = Arrays.stream(text.split(ParserUtils.EOL)).map(s -> {
            int indentDepth = findIndentDepth(s);
            if (indentDepth == -1) {
                // Lines without a leading "*" are kept unchanged.
                return s;
            }
            if (s.length() > indentDepth + 1) {
                char charAt1 = s.charAt(indentDepth + 1);
                if (charAt1 == ' ' || charAt1 == '\t') {
                    // "  * foo" has depth 2. The space after "*" is dropped too, giving "foo".
                    return s.substring(indentDepth + 2);
                }
            }
            return s.substring(indentDepth + 1);
        }).collect(Collectors.toList());
        // Replace lines with only whitespace by an empty line.
        lines = lines.stream().map(s -> (s.trim().isEmpty()) ? "" : s).collect(Collectors.toList());
        // Remove leading space character created due to asterisk alignment.
        if (!lines.get(0).isEmpty() && (lines.get(0).charAt(0) == ' ' || lines.get(0).charAt(0) == '\t')) {
            lines.set(0, lines.get(0).substring(1));
        }
        // Remove leading empty lines
        while (lines.size() > 0 && lines.get(0).trim().isEmpty()) {
            lines = lines.subList(1, lines.size());
        }
        // Remove trailing empty lines
        while (lines.size() > 0 && lines.get(lines.size() - 1).trim().isEmpty()) {
            lines = lines.subList(0, lines.size() - 1);
        }
        return lines;
    }
}
