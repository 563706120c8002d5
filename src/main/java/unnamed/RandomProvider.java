/*
 * Creates Kotlin Random instances backed by FallbackThreadLocalRandom. checkThrowables rejects
 * null for either throwable through Kotlin's Intrinsics, naming the offending parameter.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public class RandomProvider {

    public Random createRandom() {
        return new FallbackThreadLocalRandom();
    }

    public void checkThrowables(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNull(cause, "cause");
        Intrinsics.checkNotNull(exception, "exception");
    }

}
