package unnamed;

import kotlin.random.Random;

public class RandomProvider {

    public Random createRandom() {
        return new SeededRandom();
    }

    /**
     * Only checks that both arguments are non-null; nothing else is done with them.
     */
    public void checkThrowables(Throwable cause, Throwable exception) {
        Checks.checkNotNull(cause, "cause");
        Checks.checkNotNull(exception, "exception");
    }

}
