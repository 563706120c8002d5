package unnamed

class SpanComparator(
    private val text: CharSequence) : Comparator<SpanEntry> {
  override fun compare(o1: SpanEntry, o2: SpanEntry): Int {
    // True when the span covers the whole text.
    fun SpanEntry.isFull(): Boolean = start() == 0 && end() == text.length

    // By start; on equal starts whole-text and preferred spans come first, then longer ones; then by the top byte of the color
    return o1.start()
        .compareTo(o2.start())
        .takeIf { it != 0 }
        ?:
        o1.end()
            .compareTo(o2.end())
            .takeIf { it != 0 }
            ?.let {
              // These returns leave compare directly, so the negation below does not apply to
              // them.
              if (o1.isFull()) return -1
              if (o2.isFull()) return 1
              if (o1.isPreferred()) return -1
              if (o2.isPreferred()) return 1
               // Negated so the longer span sorts first.
               it.unaryMinus()
            } ?:
            (o1.color() ushr 24).compareTo(o2.color() ushr 24).unaryMinus()
  }
}
