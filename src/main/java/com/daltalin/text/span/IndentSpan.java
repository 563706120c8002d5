/*
 * Holds three indent bounds (start, first line and hanging) and compares spans by those bounds.
 * Each Bound is an immutable pair of float amounts with units, equal field by field. The masked
 * Bound constructor fills omitted units with the default unit and an omitted end with zero. The
 * shared empty bound comes from that constructor. The three public bound fields are never set by
 * the constructor, so they start null and are assigned directly by callers.
 */
package com.daltalin.text.span;

import com.daltalin.utils.Unit;

import org.jetbrains.annotations.NotNull;

import unnamed.KindSpan;
import unnamed.Checks;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IndentSpan extends KindSpan implements ControlSpan {
   
    /**
     * Unit used in place of any unit omitted through the masked Bound constructor.
     */
    public static final Unit defaultUnit = Unit.IN;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(){
            super();
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Unit getDefaultUnit(){
            return IndentSpan.accessDefaultUnit();
        }
    }

    /**
     * Mask 10 is 2 | 8, so both units become the default inch unit. Bit 4 is clear, so the end
     * keeps 0f, giving start 0 in inches and end 0 in inches.
     */
    @NotNull
    public static final Bound empty = new Bound(0f, null, 0f,  null, 10, null);

    /**
     * Public and mutable, and null until assigned. toString then prints "null" for it, because
     * StringBuilder.append does that for a null object.
     */
    public Bound start;

    public Bound firstLine;

    public Bound hanging;

    public IndentSpan() {
        super();
    }

    public static final Unit accessDefaultUnit() {
        return defaultUnit;
    }

    public final Bound getFirstLine() {
        return this.firstLine;
    }

    public final Bound getHanging() {
        return this.hanging;
    }

    public final Bound getStart() {
        return this.start;
    }

    @Override
    public boolean equals(@NotNull Object other) {
        // Anything that is not an IndentSpan, including null, fails the instanceof test and yields
        // false.
        IndentSpan n = (IndentSpan)(other instanceof IndentSpan ? other : null);

        if (n == null) {
            return false;
        } else {
            return (
                    (Checks.areEqual(this.start, n.start))
                            && (Checks.areEqual(this.firstLine, n.firstLine))
                            && Checks.areEqual(this.hanging, n.hanging));
        }
    }

    @Override
    public int hashCode() {
        // Hashing the printed form keeps hashCode consistent with equals, since equal bounds print
        // identical text through Bound.toString.
        return this.toString().hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        builder.append("Indent(");
        builder.append(this.start);
        builder.append(", firstLine: ");
        builder.append(this.firstLine);
        builder.append(" hanging: ");
        builder.append(this.hanging);
        builder.append(')');

        return builder.toString();
    }

    public static final class Bound {
        public final float start;

        @NotNull
        public final Unit startUnit;

        public final float end;

        @NotNull
        public final Unit endUnit;

        public Bound(float start, @NotNull Unit startUnit, float end, @NotNull Unit endUnit) {
            Checks.checkNotNullParameter(startUnit, "startUnit");
            Checks.checkNotNullParameter(endUnit, "endUnit");

            this.start = start;
            this.startUnit = startUnit;
            this.end = end;
            this.endUnit = endUnit;
        }

        public float getStart() {
            return this.start;
        }

        @NotNull
        public Unit getStartUnit() {
            return this.startUnit;
        }

        public float getEnd() {
            return this.end;
        }

        @NotNull
        public Unit getEndUnit() {
            return this.endUnit;
        }

        public Bound(float start, Unit startUnit, float end, Unit endUnit, int mask, DefaultConstructorMarker other) {
            // Mask bit 2 replaces startUnit with the default, bit 4 zeroes end, and bit 8 replaces
            // endUnit. start is always taken as given. For example, mask 6 yields (start, inches,
            // 0f, endUnit).
            this(start, (Unit) ((mask & 2) != 0 ? Companion.getDefaultUnit() : startUnit), (mask & 4) != 0 ? 0.0F : end, (Unit) ((mask & 8) != 0 ? Companion.getDefaultUnit() : endUnit));
        }

        @Override
        public boolean equals(@NotNull Object other) {
            if (this != other) {
                if (!(other instanceof Bound)) {
                    return false;
                } else {
                    Bound that = (Bound)other;

                    // Float.compare is used instead of ==, so NaN matches NaN while 0.0 and -0.0
                    // differ. This matches floatToIntBits in hashCode.
                    if ((java.lang.Float.compare(this.start, that.start) != 0)
                            || (!Checks.areEqual(this.startUnit, that.startUnit))
                            || (java.lang.Float.compare(this.end, that.end) != 0)
                            || (!Checks.areEqual(this.endUnit, that.endUnit))) {
                        return false;
                    }
                }
            }

            return true;
        }


        @Override
        public int hashCode() {
            int hash = java.lang.Float.floatToIntBits(this.start);
            Unit unit = this.startUnit;
            // Combines the four fields in declaration order with the usual multiplier of 31. Float
            // bits come from floatToIntBits, so floats that compare equal hash alike.
            return ((hash * 31 + (unit != null ? unit.hashCode() : 0)) * 31 + java.lang.Float.floatToIntBits(this.end)) * 31 + (this.endUnit != null ? this.endUnit.hashCode() : 0);
        }

        @NotNull
        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();

            builder.append("Indent(start=");
            builder.append(this.start);
            builder.append(", startUnit=");
            builder.append(this.startUnit);
            builder.append(", end=");
            builder.append(this.end);
            builder.append(", endUnit=");
            builder.append(this.endUnit);
            builder.append(')');

            return builder.toString();
        }
    }
}
