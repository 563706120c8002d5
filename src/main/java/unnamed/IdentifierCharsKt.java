package unnamed;

import kotlin.text.Regex;

public final class IdentifierCharsKt {

  /**
   * Same result as findIdentifierChar.
   */
  public static final Character getIdentifierChar(int startIndex, CharSequence text) {
    return findIdentifierChar(startIndex, text);
  }
  public static final int indexOfWhitespace(int startIndex, CharSequence text) {
    return findWhitespaceIndex(startIndex, text);
  }

  /**
   * Same result as findIdentifierIndex.
   */
  public static final int indexOfIdentifier(int startIndex, CharSequence text) {
    return findIdentifierIndex(startIndex, text);
  }

  /**
   * Returns the character at the index findIdentifierIndex gives, or null when it is -1.
   */
  public static final Character findIdentifierChar (int startIndex, CharSequence text) {
    int index = findIdentifierIndex(startIndex, text);
    return index != -1 ? Character.valueOf(text.charAt(index)) : (Character)null;
  }

  public static final int findWhitespaceIndex(int startIndex, CharSequence text) {
    return RegexTextKt.lastIndexOfSkipping(null, startIndex, text, new Regex("\\s"));
  }

  public static final int findIdentifierIndex(int startIndex, CharSequence text) {
    // Walks back from startIndex over the class; it also contains \s, so whitespace is skipped as
    // well as word characters.
    return RegexTextKt.lastIndexOfSkipping(null, startIndex, text, new Regex("[\\w\\d-_\\s]"));
  }

}
