package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on IntentReceiver.receive: the intents handed to it. An empty path or scheme matches any;
 * path is a regular expression that must match the whole path of the intent's data.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ReceiverFilter {
    /**
     * There is no default, so every use must set action explicitly.
     */
    String[] action();

    String path() default "";

    String scheme() default "";
}
