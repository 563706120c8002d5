/*
 * Immutable value pairing a Numbering with the first number of a list. equals and hashCode both
 * use the two fields, and two shared presets use the default numbering, one starting from one and
 * one from zero.
 */
package com.daltalin.text;

import unnamed.Checks;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ListFormat {
  public final Numbering numbering;
  public final int startsFrom;
  public static final Companion Companion = new Companion(null);
  public static final ListFormat NUMBERED_FROM_ONE = new ListFormat(Numbering.Companion.getDEFAULT(), 1);
  public static final ListFormat NUMBERED_FROM_ZERO = new ListFormat(Numbering.Companion.getDEFAULT(), 0);

  public static final class Companion {

    public Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }

  public ListFormat(Numbering numbering, int startsFrom) {
    Checks.checkNotNull(numbering, "numbering");
    this.numbering = numbering;
    this.startsFrom = startsFrom;
  }

  public final Numbering getNumbering() {
    return this.numbering;
  }

  public final int getStartsFrom() {
    return this.startsFrom;
  }

  public boolean equals(Object other) {
    // A matching reference returns true at once; otherwise the other object must be a ListFormat
    // with equal numbering and the same startsFrom.
    if (this != other) {
      if (other instanceof ListFormat) {
        ListFormat format = (ListFormat) other;
        if (Checks.areEqual(this.numbering, format.numbering) && this.startsFrom == format.startsFrom) {
          return true;
        }
      }
      return false;
    } else {
      return true;
    }
  }

  public int hashCode() {
    Numbering numbering = this.numbering;
    // Combines the fields as numbering hash times 31 plus startsFrom; for example, a hash of 7 and
    // startsFrom 1 gives 218.
    return (numbering != null ? numbering.hashCode() : 0) * 31 + this.startsFrom;
  }

  public String toString() {
    return "ListFormat(numbering=" + this.numbering + ", startsFrom=" + this.startsFrom + ")";
  }
}
