package unnamed;

import kotlin.text.Regex;

public final class IdentifierCharsKt {

  /**
   * Same result as findIdentifierChar.
   */
  public static final Character getIdentifierChar(int startIndex, CharSequence $this$indexOfIdentifier) {
    return findIdentifierChar(startIndex, $this$indexOfIdentifier);
  }
  public static final int indexOfWhitespace(int startIndex, CharSequence $this$indexOfWhitespace) {
    return findWhitespaceIndex(startIndex, $this$indexOfWhitespace);
  }

  /**
   * Same result as findIdentifierIndex.
   */
  public static final int indexOfIdentifier(int startIndex, CharSequence $this$indexOfIdentifier) {
    return findIdentifierIndex(startIndex, $this$indexOfIdentifier);
  }

  /**
   * Returns the character at the index findIdentifierIndex gives, or null when it is -1.
   */
  public static final Character findIdentifierChar (int startIndex, CharSequence $this$findIdentifierChar) {
    int index = findIdentifierIndex(startIndex, $this$findIdentifierChar);
    return index != -1 ? Character.valueOf($this$findIdentifierChar.charAt(index)) : (Character)null;
  }

  public static final int findWhitespaceIndex(int startIndex, CharSequence $this$findWhitespaceIndex) {
    return RegexTextKt.lastIndexOfSkipping(null, startIndex, $this$findWhitespaceIndex, new Regex("\\s"));
  }

  public static final int findIdentifierIndex(int startIndex, CharSequence $this$findIdentifierIndex) {
    // Walks back from startIndex over the class; it also contains \s, so whitespace is skipped as
    // well as word characters.
    return RegexTextKt.lastIndexOfSkipping(null, startIndex, $this$findIdentifierIndex, new Regex("[\\w\\d-_\\s]"));
  }

}
