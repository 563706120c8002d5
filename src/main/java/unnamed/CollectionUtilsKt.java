package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CollectionUtilsKt {
   public static final <T> List<T> toSingletonList(T $this$toSingletonList) {
      // The returned list is the immutable singleton list.
      List list = Collections.singletonList($this$toSingletonList);
      Checks.checkExpressionValueIsNotNull(list, "java.util.Collections.singletonList(element)");
      return list;
   }

   public static final <T> Object[] copyToArrayOfAny(T[] $this$copyToArrayOfAny, boolean isVarargs) {
      Checks.checkParameterIsNotNull($this$copyToArrayOfAny, "$this$copyToArrayOfAny");
      Object[] result = $this$copyToArrayOfAny;
      // The input is returned as is only for varargs of exact type Object[]; any other array,
      // including a String[], is copied into a new Object[] so storing other types into it cannot
      // throw ArrayStoreException.
      if (!isVarargs || !Checks.areEqual($this$copyToArrayOfAny.getClass(), Object[].class)) {
         result = Arrays.copyOf($this$copyToArrayOfAny, $this$copyToArrayOfAny.length, Object[].class);
         Checks.checkExpressionValueIsNotNull(result, "java.util.Arrays.copyOf(\u2026 Array<Any?>::class.java)");
      }
      return result;
   }
}
