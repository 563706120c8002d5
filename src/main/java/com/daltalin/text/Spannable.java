package com.daltalin.text;

import com.daltalin.text.span.Span;

import java.util.List;

import unnamed.Checks;

/**
 * Allows spans to be attached to text.
 */
public interface Spannable extends Spanned {

  void removeSpan(Span span);

  /**
   * Attaches a span instance to the whole text document.
   *
   * @param span The span instance
   * @param flags The span flags
   */
  default void setSpan(
    com.daltalin.text.span.Span span,
    int flags) { DefaultImpls.setSpan(this, span, flags); }

  default void setSpan(Span span) { setSpan(span, 0); }

  default void setSpan(Span span, int start, int end) { setSpan(span, start, end, 0); }

  default void addSpan(Span span) { setSpan(span, 0); }

  /**
   * Attaches a span instance to the text document.
   *
   * @param span The span instance
   * @param start The start offset
   * @param end The end offset
   * @param flags The span flags
   */
  void setSpan(Span span, int start, int end, int flags);

  /**
   * A whole-text span is sent on as the range 0 to length(); on empty text it runs from 0 to 0.
   */
  final class DefaultImpls {
    public static void setSpan(Spannable spannable, Span span, int flags) {
      Checks.checkNotNull(span, "span");
      spannable.setSpan(span, 0, spannable.length(), flags);
    }

    public static <T> T getSpan(Spannable spannable, Class<T> type) {
      Checks.checkNotNull(type, "type");
      return Spanned.DefaultImpls.getSpan(spannable, type);
    }

    public static <T> List<T> getSpans(Spannable spannable, Class<T> type) {
      Checks.checkNotNull(type, "type");
      return Spanned.DefaultImpls.getSpans(spannable, type);
    }

    // Default-argument variant: flags default to 0 when bit 2 of the mask is set.
    public static void setSpan(
      Spannable spannable,
      Span span,
      int flags,
      int defaultsMask,
      Object marker
    ) {
      // A non-null marker is refused with UnsupportedOperationException.
      if (marker != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setSpan");
      } else {
        // Mask value 2 marks flags as omitted, so a mask of 3 also resets flags to 0.
        if ((defaultsMask & 2) != 0) {
          flags = 0;
        }

        spannable.setSpan(span, flags);
      }
    }

    // Default-argument variant: flags default to 0 when bit 8 of the mask is set.
    public static void setSpan(
      Spannable spannable,
      Span span,
      int start,
      int end,
      int flags,
      int defaultsMask,
      Object marker
    ) {
      // A non-null marker is refused here too.
      if (marker != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setSpan");
      } else {
        // Only mask value 8 is tested; start and end are always used as passed.
        if ((defaultsMask & 8) != 0) {
          flags = 0;
        }

        spannable.setSpan(span, start, end, flags);
      }
    }
  }
}
