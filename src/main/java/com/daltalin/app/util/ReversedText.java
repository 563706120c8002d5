/*
 * Presents a character sequence in reverse order without copying it. reversedCharAt reads position
 * length - 1 - index of the wrapped text, and charAt, subSequence and toString are all built on
 * that lookup. The wrapped text is read again on every call, so changes to a mutable sequence show
 * through. The companion's main prints its first argument reversed.
 */
package com.daltalin.app.util;

import unnamed.Checks;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.UriAccess;

public final class ReversedText implements CharSequence {
    public static final Companion Companion;
    public final CharSequence text;
    
    public ReversedText(CharSequence text) {
        super();
        Checks.checkParameterNotNull(text, "text");
        this.text = text;
    }
    
    public int textLength() {
        return this.text.length();
    }
    
    /**
     * Maps an index of the text to the same character's index in the reversed text, clamped
     * against the length through UriAccess.
     */
    public final int coerceIndex(int index) {
        // For a length of 5, index 1 maps to 5 - 1 - 1 = 3 before clamping.
        return UriAccess.coerceIndex(this.length() - 1 - index, this.length());
    }
    
    @Override
    public final char charAt(int index) {
        return reversedCharAt(index);
    }
    
    @Override
    public final int length() {
        return this.textLength();
    }
    
    @Override
    public CharSequence subSequence(int startIndex, int endIndex) {
        // Indices count in reversed order and the result is a new String, so for "abc",
        // subSequence(0, 2) returns "cb".
        StringBuilder builder = new StringBuilder();
        for (int i = startIndex; i < endIndex; i++)
            builder.append(this.charAt(i));
        String result = builder.toString();
        Checks.checkExpressionNotNull(result, "builder.toString()");
        return result;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0, len = this.length(); i < len; i++)
            builder.append(this.charAt(i));
        String result = builder.toString();
        Checks.checkExpressionNotNull(result, "builder.toString()");
        return result;
    }
    
    // Character at the given position counted from the end of the wrapped text
    public char reversedCharAt(int index) {
        // For "abc", index 0 reads position 2 and gives 'c'. An index outside 0 to length - 1
        // falls outside the wrapped text and fails in its charAt.
        return this.text.charAt(this.text.length() - 1 - index);
    }
    
    public static final void main(String[] args) {
        Companion.main(args);
    }
    
    static {
        // Built in the static initializer so that the static main can delegate to it.
        Companion = new Companion(null);
    }
    
    public static final class Companion {
        public Companion() {
        }
        
        public final void main(String[] args) {
            Checks.checkParameterNotNull(args, "args");
            // Only the first argument is used, and it must be present.
            ReversedText text = new ReversedText(args[0]);
            System.out.println(text);
        }
        
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
