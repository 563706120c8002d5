/*
 * A queue front end that keeps its current LockFreeTaskQueueCore in a volatile field and retries
 * in loops instead of locking. Each operation reads _cur$internal and works on that core. When the
 * core reports that it cannot proceed, the queue replaces the core with cur.d() through a
 * compare-and-set on coreUpdater, then retries. A failed compare-and-set leaves the field as
 * another thread set it, and the loop simply rereads it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlinx.coroutines.internal.LockFreeTaskQueueCore;

public class LockFreeQueue<E> {
   /**
    * The updater finds the field by its string name, so renaming _cur$internal makes class
    * initialization fail.
    */
   public static final AtomicReferenceFieldUpdater coreUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class, "_cur$internal");
   public volatile Object _cur$internal;

   public final int size() {
      return ((LockFreeTaskQueueCore)this._cur$internal).b();
   }

   public final void close() {
      while(true) {
         LockFreeTaskQueueCore cur = (LockFreeTaskQueueCore)this._cur$internal;
         if(cur.a()) {
            return;
         }

         coreUpdater.compareAndSet(this, cur, cur.d());
      }
   }

   public final E removeFirst() {
      while(true) {
         LockFreeTaskQueueCore cur = (LockFreeTaskQueueCore)this._cur$internal;
         Object result;
         while(true) {
            long state = cur._state$internal;
            result = null;
            // the core is frozen: move on to the next one
            if((0x1000000000000000L & state) != 0L) {
               result = LockFreeTaskQueueCore.c;
               break;
            }

            LockFreeTaskQueueCore.Companion companion = LockFreeTaskQueueCore.Companion;
            // The state packs the head in bits 0 to 29 and the other index in bits 30 to 59. Both
            // are ANDed with LockFreeTaskQueueCore.b(cur) to get slot positions.
            int head = (int)((0x3fffffffL & state) >> 0);
            // head and tail point at the same slot: the queue is empty
            if((LockFreeTaskQueueCore.b(cur) & (int)((0xfffffffc0000000L & state) >> 30))
                  == (LockFreeTaskQueueCore.b(cur) & head)) {
               break;
            }

            Object element = LockFreeTaskQueueCore.a(cur).get(LockFreeTaskQueueCore.b(cur) & head);
            // On a null slot, the loop rereads the state while LockFreeTaskQueueCore.c(cur) is
            // false. Otherwise it breaks with result null, and null is returned.
            if(element == null) {
               if(!LockFreeTaskQueueCore.c(cur)) {
                  continue;
               }
            } else if(!(element instanceof LockFreeTaskQueueCore.b)) {
               // The head wraps within 30 bits, so 0x3fffffff plus one becomes 0, which fits the
               // field it is written back into.
               int newHead = head + 1 & 0x3fffffff;
               if(!LockFreeTaskQueueCore.b.compareAndSet(cur, state, LockFreeTaskQueueCore.Companion.a(state, newHead))) {
                  if(!LockFreeTaskQueueCore.c(cur)) {
                     continue;
                  }

                  // If the compare-and-set fails but LockFreeTaskQueueCore.c(cur) holds, the head
                  // move is repeated through successive results of LockFreeTaskQueueCore.a(next,
                  // head, newHead) until null, and the element is still returned.
                  LockFreeTaskQueueCore next = cur;
                  do {
                     next = LockFreeTaskQueueCore.a(next, head, newHead);
                  } while(next != null);
               } else {
                  // Clears the taken slot so the array stops referring to the removed element.
                  LockFreeTaskQueueCore.a(cur).set(LockFreeTaskQueueCore.b(cur) & head, null);
               }

               result = element;
            }

            break;
         }

         // Only the sentinel c causes a core swap and another pass; null or an element goes
         // straight back to the caller.
         if(result != LockFreeTaskQueueCore.c) {
            return (E)result;
         }

         coreUpdater.compareAndSet(this, cur, cur.d());
      }
   }

   public final boolean addLast(E element) {
      Checks.checkParameterIsNotNull(element, "element");

      while(true) {
         while(true) {
            LockFreeTaskQueueCore cur = (LockFreeTaskQueueCore)this._cur$internal;
            // A result of 0 means the element was added and 2 returns false. A result of 1 swaps
            // in cur.d() before retrying, and any other value retries on a freshly read core.
            int result = cur.a(element);
            if(result == 0) {
               return true;
            }

            if(result != 1) {
               if(result != 2) {
                  continue;
               }

               return false;
            }

            coreUpdater.compareAndSet(this, cur, cur.d());
         }
      }
   }
}
