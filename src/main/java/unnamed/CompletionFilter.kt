@file:JvmName("CompletionFilter")

package unnamed

import com.daltalin.lang.Completion
import java.util.Locale

fun fuzzyMatches(name: CharSequence, pattern: CharSequence): Boolean {
  // capitalize what follows a leading `print`
  val s = if (name.startsWith("print")) {
    "print".plus(
      name.removePrefix("print").toString()
        .replaceFirstChar { if (it.isLowerCase()) it.toString().uppercase(Locale.getDefault()) else it.toString() }
    )
  } else {
    name
  }

  var si = 0
  var pi = 0

  // returns current char in pattern
  val pchar = { pattern.getOrNull(pi) }

  // returns `true` if current char in name
  // matches current char in pattern
  val matches = {
    val sc = s.getOrNull(si)
    val pc = pchar()
    pc != null && sc?.equals(pc, ignoreCase = true) == true
  }

  // returns the index of the next word-boundary in name
  // starting at `i`, or -1 if there is none
  val bound = boundary@{ i: Int ->
    for (idx in i..<s.length) {
      // Index 0 is always a boundary, so the search from 0 starts at the first character.
      if (idx == 0) {
        return@boundary 0
      }
      val ch = s[idx]
      if (ch.isUpperCase()) {
        return@boundary idx
      } else if (ch == '_' || ch == '-' || ch == ' ') {
        val next = s.getOrNull(idx + 1)
        if (next != null && !next.isWhitespace()) {
          return@boundary idx + 1
        }
      }
    }
    -1
  }

  while (si != -1) {
    if (matches()) {
      ++si; ++pi
      while (matches()) {
        ++si; ++pi
      }
      // After a run of matching chars, jumps to the next word start. For example, "gV" matches
      // "getValue" as g and then V.
      si = bound(si)
    } else {
      // try find next match if pattern has not advanced and
      // current name isn't traversed till the end
      si = if (si >= s.length || pi != 0) {
        break
      } else bound(si + 1)
    }
  }
  return pi == pattern.length
}

fun filterByPrefix(
  completions: List<Completion>,
  with: CharSequence,
  ignoreCase: Boolean
): List<Completion> {
  val list = mutableListOf<Completion>()
  for (compl in completions) {
    val name = compl.name
    // Prefix matches come first in the check. Names that fail it fall back to fuzzy matching,
    // which always ignores case.
    if (name.startsWith(with, ignoreCase = ignoreCase)) {
      list += compl
    } else if (fuzzyMatches(name, with)) {
      list += compl
    }
  }
  return list
}
