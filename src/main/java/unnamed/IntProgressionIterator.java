/*
 * Yields ints from first toward last by step and stops after yielding last.
 */
package unnamed;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
   public boolean hasNext() {
      return this.hasMore;
   }

   public int nextInt() {
      int value = this.next;
      // Reaching last clears hasMore instead of stepping. Iteration therefore ends only on an
      // exact match, so last must be reachable from first in whole steps, and another call at last
      // throws.
      if(value == this.last) {
         if(!this.hasMore) {
            throw new NoSuchElementException();
         }

         this.hasMore = false;
      } else {
         this.next += this.step;
      }

      return value;
   }

   public IntProgressionIterator(int first, int last, int step) {
      this.step = step;
      this.last = last;
      boolean increasing = this.step > 0;
      boolean hasElements;
      if(increasing) {
         hasElements = first <= last;
      } else {
         hasElements = first >= last;
      }

      this.hasMore = hasElements;
      // With an empty range, such as first 5, last 1, step 1, next is parked at last and hasMore
      // is false, so the first nextInt throws.
      this.next = this.hasMore?first:this.last;
   }

   public final int step;
   public final int last;
   public boolean hasMore;
   public int next;
}
