/*
 * Kotlin-style collection helpers: one wraps a single element in an immutable singleton list, and
 * the other produces an Object[] from any array.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public class CollectionUtilsKt {
   public static final <T> List<T> listOf(T element) {
      List list = Collections.singletonList(element);
      Intrinsics.checkExpressionValueIsNotNull(list, "java.util.Collections.singletonList(element)");
      return list;
   }

   public static final <T> Object[] copyToArrayOfAny(T[] array, boolean isVarargs) {
      Intrinsics.checkParameterIsNotNull(array, "array");
      Object[] result = array;
      // The input array is returned unchanged only for a varargs call whose runtime type is
      // exactly Object[]. A String[], or any non-varargs input, is copied, so any object can be
      // stored in the result without an ArrayStoreException.
      if (!isVarargs || !Intrinsics.areEqual(array.getClass(), Object[].class)) {
         result = Arrays.copyOf(array, array.length, Object[].class);
         Intrinsics.checkExpressionValueIsNotNull(result, "java.util.Arrays.copyOf(\u2026 Array<Any?>::class.java)");
      }
      return result;
   }
}
