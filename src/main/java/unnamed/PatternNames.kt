package unnamed

/**
 * The names the editors give the one pattern type and its match.
 */
typealias SearchPattern = RegexRule
/**
 * All aliases name one type, so values pass between them without conversion.
 */
typealias Endpoint = RegexRule
typealias Delimiter = RegexRule
typealias LinePattern = RegexRule
typealias SyntaxPattern = RegexRule
typealias PatternMatch = TextMatch

/**
 * A match's range; the last value is the exclusive end.
 */
typealias MatchRange = IntRange

fun CharSequence.lineContainsMatch(pattern: RegexRule) = LineOffsetsKt.contains(this, pattern)

/**
 * Makes the same call as lineContainsMatch.
 */
fun CharSequence.lineMatches(pattern: RegexRule) = LineOffsetsKt.contains(this, pattern)
