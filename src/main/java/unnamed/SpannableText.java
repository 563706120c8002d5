/*
 * A CharSequence made of a fixed String and a SpanEngine that records span ranges over it.
 * Character methods read the string, and span queries and edits go to the engine, directly or
 * through Spannable.DefaultImpls. The constructor and subSequence copy spans from their source
 * through RunSplitter.
 */
package unnamed;

import com.daltalin.text.SpanEngine;
import com.daltalin.text.Spannable;
import com.daltalin.text.Spanned;
import com.daltalin.text.span.Span;

import java.util.Iterator;
import java.util.List;

import kotlin.ranges.RangesKt;

public final class SpannableText implements Spannable {

    public SpanEngine spanEngine;

    public String text;

    public SpannableText(CharSequence s) {
        text = s.toString();
        // The engine must exist before the copy, because copySpansBetween writes the spans into
        // this object.
        spanEngine = new SpanEngine(this);
        if (s instanceof Spanned) {
            Spanned in = (Spanned) s;
            RunSplitter.copySpansBetween(in, 0, s.length(), this, 0);
        }
    }

    @Override
    public <T> T getSpan(Class<T> c) {
        return Spannable.DefaultImpls.getSpan(this, c);
    }

    @Override
    public <T> List<T> getSpans(Class<T> c) {
        return Spannable.DefaultImpls.getSpans(this, c);
    }

    @Override
    public Iterator<SpanEntry> getSpanIterator(Class<? extends Object> c) {
        return spanEngine.getSpanDataIterator(c);
    }

    @Override
    public final char charAt(int i) {
        return charAtOffset(i);
    }

    @Override
    public boolean equals(Object o) {
        // Any Spanned counts, not only SpannableText. The comparison itself is left to
        // RunSplitter.hasSameContent.
        Spanned s = o instanceof Spanned ? (Spanned) o : null;
        return s != null && RunSplitter.hasSameContent(this, s);
    }

    @Override
    public int getSpanEnd(Object span) {
        return spanEngine.getSpanEnd(span);
    }

    @Override
    public int getSpanFlags(Object span) {
        return spanEngine.getSpanFlags(span);
    }

    @Override
    public int getSpanStart(Object span) {
        return spanEngine.getSpanStart(span);
    }

    @Override
    public <T> List<T> getSpans(int start, int end, Class<T> c) {
        return spanEngine.findSpans(start, end, c);
    }

    @Override
    public int hashCode() {
        // Uses only the text, so spans never change the hash.
        return text.hashCode();
    }

    @Override
    public final int length() {
        return textLength();
    }

    @Override
    public CharSequence subSequence(int startIndex, int endIndex) {
        // The argument is a plain String, so the constructor copies no spans. The following call
        // copies spans in startIndex until endIndex (for example 2 to 5 covers 2 to 4), placed
        // from offset 0.
        SpannableText sub = new SpannableText(text.subSequence(startIndex, endIndex));
        RunSplitter.copySpansInRange(this, RangesKt.until(startIndex, endIndex), sub, 0);
        return sub;
    }

    @Override
    public String substring(int startIndex, int endIndex) {
        return RunSplitter.substring(text, startIndex, endIndex);
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public void setSpan(Span what, int i) {
        Spannable.DefaultImpls.setSpan(this, what, i);
    }

    public int textLength() {
        return text.length();
    }

    @Override
    public boolean hasSpan(Object span) {
        return spanEngine.containsSpan(span);
    }

    @Override
    public List<SpanEntry> getSpansInRange(int s, int e, Class<? extends Object> c) {
        return spanEngine.getSpanDataInRange(s, e, c);
    }

    public char charAtOffset(int offset) {
        return text.charAt(offset);
    }

    @Override
    public void setSpan(Span span, int s, int e, int f) {
        spanEngine.setSpan(span, s, e, f);
    }

    @Override
    public void removeSpan(Span span) {
        spanEngine.detachSpan(span);
    }

    @Override
    public SpanEntry getSpanFor(Object span) {
        return spanEngine.getSpanData(span);
    }

    @Override
    public <T> T getSpan(int start, int end, Class<T> c) {
        return spanEngine.getFirstSpan(start, end, c);
    }
}
