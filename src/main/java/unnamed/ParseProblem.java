/*
 * Records a parse problem as a required message, an optional location and an optional cause, and
 * renders it as text. getLocatedMessage puts the begin position of the location's range in front
 * of the message. toString then adds the cause's stack trace, one indented frame per line. The
 * static comparator sorts problems by that same begin position.
 */
package unnamed;

import java.util.Comparator;
import java.util.Optional;

public class ParseProblem {
    public final String message;
    public final Comment location;
    public final Throwable cause;

    /**
     * Orders problems by the begin position of their location's range. Problems with no location
     * at all sort before located ones and compare equal to each other; problems with a location but
     * no range sort before those with a range.
     */
    public static Comparator<ParseProblem> comparator = (a, b) -> {
        // The position is empty when there is no location, and also when the location's begin has
        // no range.
        Optional<SourcePosition> aPosition = a.getLocation().flatMap(loc -> loc.getBegin().getRange().map(range -> range.begin));
        Optional<SourcePosition> bPosition = b.getLocation().flatMap(loc -> loc.getBegin().getRange().map(range -> range.begin));

        if (aPosition.isPresent() && bPosition.isPresent()) {
            return aPosition.get().compareTo(bPosition.get());
        }
        if (a.getLocation().isPresent() && b.getLocation().isPresent()) {
            // Reached when both problems have a location but at least one lacks a range; two
            // located problems that both lack a range compare 0.
            return Boolean.compare(aPosition.isPresent(), bPosition.isPresent());
        }

        if (!a.getLocation().isPresent() && !b.getLocation().isPresent()) {
            return 0;
        }
        // Objects without a location first.
        if (a.getLocation().isPresent()) {
            return 1;
        }
        return -1;
    };

    public ParseProblem(String message, Comment location, Throwable cause) {
        // Only the message is required; location and cause may be null and are wrapped in Optional
        // by their getters.
        Objects.checkNotNull(message);
        this.message = message;
        this.location = location;
        this.cause = cause;
    }

    public Optional<Comment> getLocation() {
        return Optional.ofNullable(this.location);
    }

    public String getLocatedMessage() {
        // With a location but no range, the placeholder (line ?,col ?) comes before the message;
        // with no location, only the bare message is returned.
        return getLocation().map(loc -> loc.getBegin().getRange()
                .map(range -> range.begin.toString())
                .orElse("(line ?,col ?)") + " " +
                message).orElse(message);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(getLocatedMessage());

        if (cause != null) {
            sb.append(Objects.LINE_SEPARATOR);
            sb.append("Problem stacktrace : ");
            sb.append(Objects.LINE_SEPARATOR);

            StackTraceElement[] trace = cause.getStackTrace();
            int size = trace.length;

            for (int i = 0; i < size; i++) {
                StackTraceElement traceElement = trace[i];
                sb.append("  ")
                        .append(traceElement.toString());
                // A separator goes only between frames, so the text never ends with a trailing
                // line separator.
                if (i != size - 1) {
                    sb.append(Objects.LINE_SEPARATOR);
                }
            }
        }

        return sb.toString();
    }

    public Optional<Throwable> getCause() {
        return Optional.ofNullable(this.cause);
    }
}
