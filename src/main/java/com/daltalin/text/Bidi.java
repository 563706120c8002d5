/*
 * Wraps java.text.Bidi over the slice [start, end) of a CharSequence and shifts each run offset by
 * start, so results are positions in the full text. An empty slice is treated as one run from
 * start to end at the base level, which is why getRunCount has a floor and several getters branch
 * on isEmpty. Stepping between runs follows the base level and yields -1 past either end.
 */
package com.daltalin.text;

import unnamed.Checks;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.RangesKt;
import unnamed.ThreadUtils;

/**
 * Provides access to the Unicode Bidi algorithm engine.
 */
public final class Bidi {
  public static final Companion Companion = new Companion(null);
  public static final int LEVEL_LTR = 0;
  public static int LEVEL_RTL = 1;

  public final java.text.Bidi bidi;
  public final int end;
  public int cursor;
  public final int start;
  public final CharSequence text;
  public final java.text.AttributedCharacterIterator textRange;

  /**
   * start and end must satisfy 0 <= start <= end <= text.length(), or subSequence throws
   * IndexOutOfBoundsException.
   */
  public Bidi(CharSequence text, int start, int end) {
    Checks.checkNotNull(text, "text");
    this.text = text;
    this.start = start;
    this.end = end;
    // Only the slice is copied into the iterator, so every offset java.text.Bidi reports is
    // relative to start.
    this.textRange = new java.text.AttributedString(this.text.subSequence(this.start, this.end).toString()).getIterator();
    this.bidi = new java.text.Bidi(this.textRange);
  }

  public static final class Companion {
    public Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    public final int getLtrLevel() {
      return ltrLevel();
    }
  }

  public static final int ltrLevel() {
    return LEVEL_LTR;
  }

  public final int getBaseLevel() {
    return this.bidi.getBaseLevel();
  }

  public final int getEnd() {
    return this.end;
  }

  public final int getCursor() {
    return this.cursor;
  }

  public final int getLastRunIndex() {
    return getRunCount() - 1;
  }

  public final int getRunStartOffset(int index) {
    // Run starts are slice-relative, so start is added; for example, start 5 and a run at 2 gives
    // 7.
    return isEmpty() ? this.start : this.start + this.bidi.getRunStart(index);
  }

  public final int getLength() {
    return this.bidi.getLength();
  }

  public final boolean isRightToLeftAt(int index) {
    return ThreadUtils.isRtlLevel(getLevelAt(index));
  }

  public final int getRunCount() {
    return RangesKt.coerceAtLeast(this.bidi.getRunCount(), 1);
  }

  /**
   * Returns the offset of the first character of the analysed range.
   *
   * @return the start offset
   */
  public final int getStartOffset() {
    return this.start;
  }

  public final boolean isLeftToRight() {
    return getBaseLevel() == LEVEL_LTR;
  }

  public final boolean isRightToLeft() {
    return getBaseLevel() == LEVEL_RTL;
  }

  public final boolean isEmpty() {
    return getLength() == 0;
  }

  /**
   * Looks for the run whose half-open range holds offset, and maps an offset equal to the last
   * run's end to the last run. For example, with start 0 over "abc", offset 3 returns 0; an offset
   * outside every run returns -1.
   */
  public final int findRunIndex(int offset) {
    int runCount = getRunCount();
    for (int i = 0; i < runCount; i++) {
      int startOffset = getRunStartOffset(i);
      int endOffset = getRunEnd(i);
      if (startOffset <= offset && endOffset > offset) {
        return i;
      }
      if (i + 1 == getRunCount() && offset == endOffset) {
        return i;
      }
    }
    return -1;
  }

  public final int getRunEnd(int index) {
    return isEmpty() ? this.end : this.start + this.bidi.getRunLimit(index);
  }

  public final int getPreviousRunIndex(int index) {
    int runCount = getRunCount();
    if (index < 0 || runCount <= index) {
      return -1;
    }
    // Base level 0 steps to index - 1 and any other level to index + 1; for example, base level 1
    // with three runs and index 2 gives 3, which is out of range, so -1.
    int retVal = getBaseLevel() == LEVEL_LTR ? index - 1 : index + 1;
    int runCount2 = getRunCount();
    if (retVal < 0 || runCount2 <= retVal) {
      return -1;
    }
    return retVal;
  }

  public final int getLevelAt(int run) {
    // An empty slice has no run data, so every run reports the base level.
    return isEmpty() ? getBaseLevel() : this.bidi.getRunLevel(run);
  }

  public final int getNextRunIndex(int index) {
    int runCount = getRunCount();
    if (index < 0 || runCount <= index) {
      return -1;
    }
    // Mirror of getPreviousRunIndex: base level 0 moves to index + 1, any other level to index -
    // 1.
    int retVal = getBaseLevel() == LEVEL_LTR ? index + 1 : index - 1;
    int runCount2 = getRunCount();
    if (retVal < 0 || runCount2 <= retVal) {
      return -1;
    }
    return retVal;
  }

  public final boolean isLeftToRightAt(int index) {
    return ThreadUtils.isLtrLevel(getLevelAt(index));
  }

  public final int getTrailingRunIndex() {
    return isRightToLeft() ? 0 : getLastRunIndex();
  }

  public final int getLeadingRunIndex() {
    return isLeftToRight() ? 0 : getLastRunIndex();
  }

  public Bidi(CharSequence text) {
    this(text, 0, text.length());
  }
}
