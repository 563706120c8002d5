package com.daltalin.text;

import java.util.Iterator;
import java.util.List;

import unnamed.Checks;
import unnamed.SpanEntry;

/**
 * Read-only span queries; Spannable and Editable extend this to attach spans and edit text.
 */
public interface Spanned extends CharSequence {

  /**
   * Returns a span of type {@code type} associated with this object.
   *
   * @param type the family of spans to return
   * @return the span instance
   */
  default <T> T getSpan(Class<T> type) { return DefaultImpls.getSpan(this, type); }

  /**
   * Returns all instances of spans of type {@code type} associated with this object.
   *
   * @param type the family of spans to return
   * @return the list of span instances
   */
  default <T> List<T> getSpans(Class<T> type) { return DefaultImpls.getSpans(this, type); }

  /**
   * Returns a span of type {@code type} in the range from {@code start} to {@code end}.
   *
   * @param start the start of the range
   * @param end the end of the range
   * @param type the family of spans to return
   * @return the span instance
   */
  <T> T getSpan(int start, int end, Class<T> type);

  /**
   * Returns the spans of type {@code type} in the range from {@code start} to {@code end}.
   *
   * @param start the start of the range
   * @param end the end of the range
   * @param type the family of spans to return
   * @return the list of span instances
   */
  <T> List<T> getSpans(int start, int end, Class<T> type);

  /**
   * Returns the entry for {@code span} if the object is attached to the text
   * document.
   *
   * @param span The span object which is attached to the text document
   * @return The entry for {@code span}
   */
  SpanEntry getSpanFor(Object span);

  /**
   * Returns whether {@code span} is attached to the document.
   *
   * @param span The span object which may be attached to the text document
   * @return Whether {@code span} is attached to the document.
   */
  boolean hasSpan(Object span);

  /**
   * Utility method to return an iterator for the spans of type {@code type} associated
   * with this object.
   *
   * @param type the type of spans to be iterated
   * @return the iterator
   */
  Iterator<SpanEntry> getSpanIterator(Class<? extends Object> type);

  /**
   * Returns the spans of type {@code type} in the range [start, end)
   * in this object
   *
   * @param start the start of the range to be considered
   * @param end the end of the range to be considered
   * @param type the type of span to be considered
   */
  List<SpanEntry> getSpansInRange(int start, int end, Class<? extends Object> type);

  /**
   * Returns the flags of the specified span.
   *
   * @param span the span to be considered
   */
  int getSpanFlags(Object span);

  /**
   * Returns the offset at which the specified span starts in this text.
   *
   * @param tag the object marking this span
   * @return the start offset
   */
  int getSpanStart(Object tag);

  /**
   * Returns the offset at which the specified span ends in this text.
   *
   * @param tag the object marking the span
   * @return the end offset
   */
  int getSpanEnd(Object tag);

  /**
   * Returns the text between two offsets.
   *
   * @param start the start offset
   * @param end the end offset
   * @return the text substring
   */
  String substring(int start, int end);

  /**
   * Companion is one shared Instance, which declares no members.
   */
  public static final Instance Companion = Instance.INSTANCE;

  final class Instance {
    public static final Instance INSTANCE = new Instance();
  }

  /**
   * Whole-text lookups are range lookups from 0 to length(), so on empty text the range is 0 to 0.
   */
  final class DefaultImpls {
    public static <T> T getSpan(Spanned spanned, Class<T> type) {
      Checks.checkNotNull(type, "type");
      return spanned.getSpan(0, spanned.length(), type);
    }

    public static <T> List<T> getSpans(Spanned spanned, Class<T> type) {
      Checks.checkNotNull(type, "type");
      return spanned.getSpans(0, spanned.length(), type);
    }
  }
}
