package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public class CollectionUtilsKt {
   public static final <T> List<T> listOf(T $this$toSingletonList) {
      // The returned list is the immutable singleton list.
      List list = Collections.singletonList($this$toSingletonList);
      Intrinsics.checkExpressionValueIsNotNull(list, "java.util.Collections.singletonList(element)");
      return list;
   }

   public static final <T> Object[] copyToArrayOfAny(T[] $this$copyToArrayOfAny, boolean isVarargs) {
      Intrinsics.checkParameterIsNotNull($this$copyToArrayOfAny, "$this$copyToArrayOfAny");
      Object[] result = $this$copyToArrayOfAny;
      // The input is returned as is only for varargs of exact type Object[]; any other array,
      // including a String[], is copied into a new Object[] so storing other types into it cannot
      // throw ArrayStoreException.
      if (!isVarargs || !Intrinsics.areEqual($this$copyToArrayOfAny.getClass(), Object[].class)) {
         result = Arrays.copyOf($this$copyToArrayOfAny, $this$copyToArrayOfAny.length, Object[].class);
         Intrinsics.checkExpressionValueIsNotNull(result, "java.util.Arrays.copyOf(\u2026 Array<Any?>::class.java)");
      }
      return result;
   }
}
