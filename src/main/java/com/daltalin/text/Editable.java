/*
 * Spanned text whose content can change: insert, delete and replace each return an Editable.
 * DefaultImpls holds static helpers that null-check their span or type argument and forward to
 * Spannable's helpers, which apply them over the whole text.
 */
package com.daltalin.text;

import com.daltalin.text.span.Span;

import java.util.List;

import unnamed.Checks;

/**
 * Text with spans whose content can be changed.
 */
public interface Editable extends CharSequence, Spannable {
  Editable insert(int index, CharSequence text);

  Editable delete(int i, int i2);

  Editable replace(int i, int i2, CharSequence charSequence);

  final class DefaultImpls {
    /**
     * Ends in a call that attaches the span from 0 to length() with the given flags.
     */
    public static void setSpan(Editable editable, Span span, int flags) {
      Checks.checkNotNull(span, "span");
      Spannable.DefaultImpls.setSpan(editable, span, flags);
    }

    public static <T> T getSpan(Editable editable, Class<T> type) {
      Checks.checkNotNull(type, "type");
      return Spannable.DefaultImpls.getSpan(editable, type);
    }

    public static <T> List<T> getSpans(Editable editable, Class<T> type) {
      Checks.checkNotNull(type, "type");
      return Spannable.DefaultImpls.getSpans(editable, type);
    }
  }
}
