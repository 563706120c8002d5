/*
 * Builds SearchPattern objects from text, Regex values or matcher lambdas; an exception from a
 * lambda is printed and treated as no match.
 */
@file:JvmName("RegexFactory")
package unnamed

fun CharSequence.asPattern(): SearchPattern = Regex(toString()).asPattern()

fun Regex.asPattern(): SearchPattern = RegexPattern(this)

fun asPattern(lambda: (s: CharSequence, start: Int) -> MatchRange?): SearchPattern =
  LambdaPattern { s, start ->
    try {
      lambda(s, start)
    } catch(e: Exception) {
      e.printStackTrace()
      null
    }
  }
