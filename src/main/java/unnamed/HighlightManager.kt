/*
 * Keeps the editor text's Highlight spans in line with the highlights the editor view reports.
 * Three background workers each build a list of span edits for the visible line range, then run
 * them on the view's thread. One worker adds missing highlights or swaps ones whose kind changed,
 * one removes spans outside the visible range or in conflict with delimited regions, and one
 * reapplies visible spans that report needing it. The workers share the enabled and released flags
 * with the public methods: updateThreads starts all three on its first call and afterwards
 * interrupts them to ask for another pass.
 */
package unnamed

import android.text.SpannableString
import android.util.Log
import com.daltalin.editor.EditorView
import java.util.concurrent.CountDownLatch

class HighlightManager(private val editorView: EditorView) {
  private var released: Boolean = false
  private var started: Boolean = false
  /**
   * Sentinel passed to sleep after a pass found nothing to do, so the worker parks instead of
   * sleeping for a fixed time.
   */
  val idleDelay: Long = -1
  private var enabled: Boolean = true

  private fun getDelimitedHighlights() = editorView.getDelimitedHighlights()
  private fun getHighlights() = editorView.getHighlights()
  fun getFirstVisibleLineStart() = editorView.getFirstVisibleLineStart()
  fun getLastVisibleLineEnd() = editorView.getLastVisibleLineEnd()

  fun refresh() = updateThreads()

  /**
   * The first call made before release starts the three workers, and every later call interrupts
   * them to request a fresh pass; nothing happens while disabled.
   */
  fun updateThreads() {
    if (!enabled) return
    if (!started && !released) {
      highlightThread.start()
      cleanThread.start()
      adjustThread.start()
      started = true
    } else {
      highlightThread.interrupt()
      cleanThread.interrupt()
      adjustThread.interrupt()
    }
  }

  fun release() {
    released = true
    updateThreads()
  }

  fun enable() {
    if (enabled) return
    enabled = true
    updateThreads()
  }

  /**
   * Every Highlight span is stripped from the text before the flag is cleared. Workers that see
   * the flag off stop computing, and a pass already computing drops its results at its second
   * enabled check.
   */
  fun disable() {
    if (!enabled) return
    val text = editorView.text
    for (h in text.getSpans(0, text.length, Highlight::class.java)) {
      h.removeFrom(text)
    }
    enabled = false
  }

  /**
   * True only for highlights that are keys of the view's delimited-highlight map.
   */
  fun isHighlighted(highlight: Highlight): Boolean {
    return getDelimitedHighlights().containsKey(highlight)
  }

  /**
   * Parks the thread instead of sleeping when [ms] equals [idleDelay].
   */
  private fun sleep(ms: Long) {
    try {
      if (ms != idleDelay) Thread.sleep(ms) else ThreadUtils.park(Any())
    } catch (e: InterruptedException) {}
  }

  /**
   * An exception from one action is printed and skips the rest of the list.
   */
  private fun runAll(actions: List<() -> Unit>) {
    try {
      actions.forEach { it() }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private val adjustThread = Thread(
    Worker(
      taskName = "adjusting",
      delayMs = 0L,
      callable = { collectActionsInRange(getFirstVisibleLineStart(), getLastVisibleLineEnd()) }
    )
  )

  private val cleanThread = Thread(
    Worker(
      taskName = "cleaning",
      delayMs = 300L,
      callable = { collectActionsForPair(Pair(getFirstVisibleLineStart(), getLastVisibleLineEnd())) }
    )
  )

  private val highlightThread = Thread(
    Worker(
      taskName = "highlightning",
      delayMs = 0L,
      callable = { collectActions(getFirstVisibleLineStart(), getLastVisibleLineEnd()) }
    )
  )

  private inner class Worker(
    val taskName: String,
    private val delayMs: Long,
    private val callable: () -> List<() -> Unit>
  ) : Runnable {
    override fun run() {
      while (true) {
        ThreadUtils.sleep(delayMs)

        try {

        // Checked after the delay, so release takes effect the next time a worker reaches this
        // point.
        if (released) {
          return
        }

        if (!enabled) {
          ThreadUtils.sleep()
          continue
        }

        // Until the view has a layout, the worker retries every 500 ms.
        if (editorView.layout == null) {
          sleep(500)
          continue
        }

        val actions = mutableListOf<() -> Unit>()
        val a = ThreadUtils.currentTimeMillis()
        actions.addAll(callable())
        val b = ThreadUtils.currentTimeMillis()
        Log.i(LogTags.tag(), "$taskName took ${b - a} ms")

        // disable may have run while callable was computing, so the actions are dropped rather
        // than posted.
        if (!enabled) {
          continue
        }
        if (actions.isNotEmpty()) {
          // Actions run on the view's thread via post. The worker waits until they have run, then
          // loops again, so it keeps going until a pass finds nothing to do.
          val done = CountDownLatch(1)
          editorView.post {
            try {
              ActionRunnable(actions).run()
            } finally {
              done.countDown()
            }
          }
          // The next pass reads the text only after these edits have run. The latch is counted
          // down in finally, so a throw from the actions cannot leave the worker blocked.
          done.await()
          continue
        }

        // Thread.interrupted clears the flag, so a refresh that arrived during this pass triggers
        // another pass instead of parking.
        if (Thread.interrupted()) continue
        sleep(idleDelay)
        } catch (e: InterruptedException) {
          sleep(250)
        } catch (e: Exception) {
          e.printStackTrace()
          sleep(500)
        }
      }
    }
  }

  private inner class ActionRunnable(private val actions: MutableList<() -> Unit>): Runnable {
    override fun run() {
      runAll(actions)
    }
  }

  /**
   * Used by the adjusting worker: it makes one action for each Highlight span in the range whose
   * needsApply returns true, and that action reapplies the span.
   */
  private fun collectActionsInRange(start: Int, end: Int): MutableList<() -> Unit> {
    val text = editorView.text
    return text.getSpans(start, end, Highlight::class.java)
      .filter { it.needsApply(text) }
      .map { { it.applyTo(text) } }
      .toMutableList()
  }

  private fun collectActions(start: Int, end: Int): MutableList<() -> Unit> {
    val actions = mutableListOf<() -> Unit>()
    val text = editorView.text
    // The spans are computed on a plain-text copy, so the editor's own spans stay unchanged until
    // the actions run.
    val copy = SpannableString(text.toString())
    val allHighlights = SpanUtils.spansOf(getHighlights(), copy) + SpanUtils.spansOf(getDelimitedHighlights(), copy)
    shiftSpans(allHighlights, start, end)

    for (h in copy.getSpans(start, end, Highlight::class.java)) {
      var exists = false

      val hStart = copy.getSpanStart(h)
      val hEnd = copy.getSpanEnd(h)

      // Only spans in the text that start exactly at hStart are compared. One equal to h but of
      // another kind is removed and h is applied; any other counts as present. Example: copy has h
      // at 10..15 and text has an equal o at 10..15 of another kind, so o is removed and h is
      // applied at 10..15.
      for (o in text.getSpans(hStart, hEnd, Highlight::class.java)) {
        if (hStart != text.getSpanStart(o)) {
          continue
        }
        if (h == o && h.getKind() != o.getKind()) {
          actions += { o.removeFrom(text) }
        } else {
          exists = true
        }
      }

      if (!exists) {
        actions += { h.applyTo(text, hStart, hEnd) }
      }
    }

    return actions
  }

  /**
   * Used by the cleaning worker. Every Highlight span is removed unless it overlaps the visible
   * range, is applied to the text and passes its region test.
   */
  private fun collectActionsForPair(pair: Pair<Int, Int>): MutableList<() -> Unit> {
    var (start, end) = pair

    val text = editorView.text

    val spanMap = buildSpanMap(text)
    val actions = mutableListOf<() -> Unit>()

    for (h in text.getSpans(0, text.length, Highlight::class.java)) {
      val hStart = text.getSpanStart(h)
      val hEnd = text.getSpanEnd(h)

      val touched = if (SpanUtils.isOverlapping(start, end, hStart, hEnd) && h.isAppliedTo(text)) {
        isHighlighted(h)
          .let { isDelimited ->
            if (isDelimited) {
              val delim = getDelimitedHighlights()[h]!!
              var hIdx = 0
              var overlaps = false
              val matchStart = delim.findFromStart(text)
              val matchEnd = delim.findFromEnd(text)
              // walk the delimited regions until one overlaps this span
              while (hIdx < text.length && matchStart.contains(hIdx)) {
                val ss = matchStart.start()
                val ee: Int
                // With no end delimiter after ss, the region runs to the end of the text, and hIdx
                // set to text.length ends the loop.
                if (matchEnd.contains(ss)) {
                  hIdx = matchEnd.start()
                  ee = matchEnd.end()
                } else {
                  hIdx = text.length
                  ee = text.length
                }
                if (SpanUtils.isOverlapping(ss, ee, hStart, hEnd)) {
                  overlaps = true
                  break
                }
              }
              overlaps
            } else {
              // A plain highlight is kept only when its start lies in no delimited region.
              !hasSpanAt(hStart, hEnd, spanMap)
            }
          }
      } else {
        false
      }

      if (!touched) {
        actions += { h.removeFrom(text) }
      }
    }

    return actions
  }

  /**
   * Maps each delimited region to its delimiter pair. A region runs from a start-delimiter match
   * to the matching end, or to the end of the text when no end is found.
   */
  private fun buildSpanMap(seq: CharSequence): Map<Pair<Int, Int>, EndpointPair> {
    val spanMap = hashMapOf<Pair<Int, Int>, EndpointPair>()
    val delimList: Iterable<EndpointPair> = SpanUtils.valuesOf(getDelimitedHighlights())
    val delimMatcher = KeywordSearch(delimList.map { it.start })
    val match = delimMatcher.search(seq)

    var idx = 0
    while (match.contains(idx)) {
      // The matched key must be the start of some pair, or the !! throws.
      val epair = delimList.firstOrNull { it.start == match.matchedKey() }!!
      val matchEnd = epair.findFromEnd(seq)
      val ss = match.start()
      val hEnd: Int
      if (matchEnd.contains(ss)) {
        idx = matchEnd.start()
        hEnd = matchEnd.end()
      } else {
        idx = seq.length
        hEnd = seq.length
      }
      spanMap[Pair(ss, hEnd)] = epair
    }

    return spanMap
  }

  private fun hasSpanAt(start: Int, end: Int, spanMap: Map<Pair<Int, Int>, EndpointPair>): Boolean {
    // Only the start is tested: region (5,20) holds a span starting at 8 but not one starting at
    // 20.
    return spanMap.keys.any { (k, v) -> k <= start && v > start }
  }

  /**
   * Shifts the copy's spans around the visible range. First come the attached spans before start,
   * then all spans from start, or from the end of a span that crossed start, up to end.
   */
  private fun shiftSpans(highlights: Collection<SpanRange>, start: Int, end: Int) {
    val attached = buildList {
      for (span in highlights) {
        if (span.isAttached()) add(span)
      }
    }

    var hIdx = 0
    var resumeIdx: Int? = null
    while (hIdx < start) {
      val span = SpanUtils.spanAt(attached, hIdx) ?: break
      if (span.start() >= start) {
        break
      }
      if (span.end() > start) {
        resumeIdx = span.end()
      }
      span.shift(start, end)
      val hEnd = span.end()
      // Adding 1 when the end equals hIdx keeps the walk moving past a span that ends where it was
      // found.
      hIdx = if (hIdx == hEnd) hEnd + 1 else hEnd
    }

    hIdx = resumeIdx ?: start
    while (hIdx < end) {
      val span = SpanUtils.spanAt(highlights, hIdx) ?: break
      if (span.start() >= end) {
        break
      }
      span.shift(start, end)
      val hEnd = span.end()
      hIdx = if (hIdx == hEnd) hEnd + 1 else hEnd
    }
  }

}
