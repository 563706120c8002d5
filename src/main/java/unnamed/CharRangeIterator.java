/*
 * Steps through chars from a start to an end by a signed step, and includes the end itself.
 */
package unnamed;

import java.util.NoSuchElementException;

import kotlin.collections.CharIterator;

public final class CharRangeIterator extends CharIterator {
   public boolean hasRemaining;
   public int current;
   public final int end;
   public final int step;

   public CharRangeIterator(char m, char n, int step) {
      this.step = step;
      this.end = n;
      int i = m;
      // A positive step needs start <= end, any other step needs start >= end; an empty range
      // parks current on the end, so nextChar throws.
      this.hasRemaining = this.step > 0 ? i <= n : i >= n;
      this.current = !this.hasRemaining ? n : i;
   }

   @Override
   public char nextChar() {
      int value = this.current;
      // Example: 'a' to 'c' with step 1 yields a, then b, then c, and reaching the end clears
      // hasRemaining.
      if (value == this.end) {
         if (!this.hasRemaining) {
            throw new NoSuchElementException();
         }

         this.hasRemaining = false;
      } else {
         this.current += this.step;
      }

      return (char)value;
   }

   @Override
   public boolean hasNext() {
      return this.hasRemaining;
   }
}
