/*
 * Spanned view over a SpannableText built from the given characters. Character, length, substring
 * and most span queries forward to that wrapped text, while the class-only getSpan and getSpans go
 * through Spanned.DefaultImpls with this object. subSequence wraps the slice in a new SpannedText,
 * and equality compares content with any Spanned through RunSplitter.
 */
package unnamed;

import com.daltalin.text.Spanned;

import java.util.Iterator;
import java.util.List;

public final class SpannedText implements Spanned {
   /**
    * Not final: every forwarding method reads this field at call time, so replacing it changes
    * what the wrapper exposes.
    */
   public SpannableText text;

   public SpannedText(CharSequence text) {
      Checks.checkNotNullParameter(text, "text");
      this.text = new SpannableText(text);
   }

   @Override
   public <T> T getSpan(Class<T> type) {
      Checks.checkNotNullParameter(type, "type");
      return Spanned.DefaultImpls.getSpan(this, type);
   }

   @Override
   public <T> List<T> getSpans(Class<T> type) {
      Checks.checkNotNullParameter(type, "type");
      return Spanned.DefaultImpls.getSpans(this, type);
   }

   @Override
   public Iterator<SpanEntry> getSpanIterator(Class<? extends Object> type) {
      Checks.checkNotNullParameter(type, "type");
      return this.text.getSpanIterator(type);
   }

   @Override
   public final char charAt(int index) {
      // charAt and length route through getCharAt and textLength, which read the wrapped text.
      return this.getCharAt(index);
   }

   @Override
   public boolean equals(Object other) {
      // Non-Spanned objects and null become null here and compare unequal.
      Spanned spanned = (Spanned)(!(other instanceof Spanned) ? null : other);
      if (spanned != null) {
         return RunSplitter.hasSameContent(this, spanned);
      }
      return false;
   }

   @Override
   public int getSpanEnd(Object span) {
      Checks.checkNotNullParameter(span, "span");
      return this.text.getSpanEnd(span);
   }

   @Override
   public int getSpanFlags(Object span) {
      Checks.checkNotNullParameter(span, "span");
      return this.text.getSpanFlags(span);
   }

   @Override
   public int getSpanStart(Object span) {
      Checks.checkNotNullParameter(span, "span");
      return this.text.getSpanStart(span);
   }

   @Override
   public <T> List<T> getSpans(int start, int end, Class<T> type) {
      Checks.checkNotNullParameter(type, "type");
      // The range overload goes straight to the wrapped text, unlike getSpans(Class) above.
      return this.text.getSpans(start, end, type);
   }

   @Override
   public int hashCode() {
      return this.text.hashCode();
   }

   @Override
   public final int length() {
      return this.textLength();
   }

   @Override
   public String substring(int start, int end) {
      return this.text.substring(start, end);
   }

   @Override
   public String toString() {
      return this.text.toString();
   }

   public int textLength() {
      return this.text.length();
   }

   @Override
   public List<SpanEntry> getSpansInRange(int start, int end, Class<? extends Object> type) {
      Checks.checkNotNullParameter(type, "type");
      return this.text.getSpansInRange(start, end, type);
   }

   @Override
   public SpannedText subSequence(int start, int end) {
      // Returns a SpannedText rather than a plain CharSequence, so slices keep the span interface;
      // the slice comes from the wrapped text's subSequence.
      return new SpannedText(this.text.subSequence(start, end));
   }

   public char getCharAt(int index) {
      return this.text.charAt(index);
   }

   @Override
   public boolean hasSpan(Object span) {
      Checks.checkNotNullParameter(span, "span");
      return this.text.hasSpan(span);
   }

   @Override
   public <T> T getSpan(int start, int end, Class<T> type) {
      Checks.checkNotNullParameter(type, "type");
      return this.text.getSpan(start, end, type);
   }

   @Override
   public SpanEntry getSpanFor(Object span) {
      Checks.checkNotNullParameter(span, "span");
      return this.text.getSpanFor(span);
   }
}
