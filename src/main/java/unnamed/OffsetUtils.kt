/*
 * Finds where a line of text should wrap within a maximum width, and may only be called on the
 * main thread. The range is walked in runs split at inline spans. An inline span uses its
 * renderer's pre-measured width, while plain runs are measured with the paint as adjusted by any
 * metric spans. The raw overflow point is then moved past whitespace, or back to the last line
 * break opportunity a BreakIterator finds before it.
 */
package unnamed

import android.text.TextPaint
import com.daltalin.text.Spanned
import com.daltalin.text.rendering.Renderer
import com.daltalin.text.rendering.TextData
import com.daltalin.text.span.MetricSpan
import java.text.BreakIterator
import java.text.StringCharacterIterator
import unnamed.LineOffsetsKt.findSoftLineEnd

/**
 * Set for the length of each call and cleared in the finally block, so a nested call fails the
 * check.
 */
private var locked = false
/**
 * Scratch paint that is overwritten for each run with metric spans, so its contents hold only
 * during one measurement.
 */
private val sharedPaint = TextPaint()

fun findWordWrapPoint(context: PaintProvider, paint: TextPaint, maxWidth: Float,
	text: CharSequence, start: Int, end: Int): Int {
	ThreadUtils.ensureMainThread()
	// Re-entrant calls are not allowed
	check(!locked) { "This function can't be called while a previous invocation is active" }
	locked = true
	require(locked) { "The passed lock() function failed to lock" }
	try {
		// The search never goes past the soft line end after start, capped at end.
		val maxPosition = findSoftLineEnd(text, start).coerceAtMost(end)
		val p = TextData.getOrCreate(context, text)
		var remainingWidth = maxWidth

		// Nothing to break in an empty or single-character range
		if (start == maxPosition || start + 1 == maxPosition) {
			return maxPosition
		}

		// Returns first location if text width is greater than [remainingWidth]

		/** Measures [MetricSpan]s in a continuous run. */
		fun measureRun(start: Int, end: Int): Int {
			val length = text.length
			val metricSpans = (text as? Spanned)?.getSpansInRange(start, end, MetricSpan::class.java) ?: emptyList()
			// Splits the range at metric span boundaries so that each piece is measured with one
			// paint. The remaining width carries over from piece to piece.
			for (run in splitAtStops(start, end, metricSpans, emptyList(), reverse = false)) {
				val spans = metricSpans.asSequence()
					.filter {
						run.start <= it.start && run.end > it.start || it.start <= run.start && it.end > run.start
							|| it.start == run.start || it.end == run.end
					}
					.filter { run.start >= run.end || it.start != it.end }
					.filter {
						run.start != run.end || it.start >= it.end || run.start != it.start && run.end != it.end
							|| it.start == 0 && it.end == length
					}
					.filter { MetricSpan::class.java.isInstance(it.span) }
					.asIterable()
					.map { it.span as MetricSpan }

				// When several metric spans cover the run, only the last one updates the copied
				// paint.
				val paint = if (spans.isEmpty()) paint else sharedPaint.also {
					it.set(paint)
					spans.last().updateMetrics(context, text as Spanned, it)
				}

				val widths = floatArrayOf(0f)
				// breakText returns how many characters fit. For example, run 10..20 with 4
				// fitting gives 14, which is returned as the overflow point.
				val breakPoint =
					run.start + (paint.breakText(text, run.start, run.end, true, remainingWidth, widths)).toInt()
				if (breakPoint < run.end) return breakPoint
				remainingWidth -= widths[0]
			}
			// Returning end means the whole range fit.
			return end
		}

		val length = text.length
		var lineBreak: Int
		var breakPoint = maxPosition
		val inlineSpans = (text as? Spanned)?.getSpansInRange(start, maxPosition, InlineSpan::class.java) ?: emptyList()
		for (run in splitAtStops(start, maxPosition, inlineSpans, emptyList(), reverse = false)) {
			val spans = inlineSpans.asSequence()
				.filter {
					run.start <= it.start && run.end > it.start || it.start <= run.start && it.end > run.start
						|| it.start == run.start || it.end == run.end
				}
				.filter {
					run.start >= run.end || it.start != it.end
				}.filter {
					run.start != run.end || it.start >= it.end || run.start != it.start && run.end != it.end
						|| it.start == 0 && it.end == length
				}.filter {
					InlineSpan::class.java.isInstance(it.span)
				}
				.asIterable()
				.map { it.span as InlineSpan }
			// A run may carry at most one inline span, and an empty run must carry none.
			if (spans.size > 1 || run.start == run.end && spans.isNotEmpty()) {
				error("InlineSpans can't be nested nor empty")
			}
			// An inline span is measured as one unit by its renderer, which must already be laid
			// out.
			val consumedWidth = spans.firstOrNull()?.let { span ->
				p.getRenderer(span).takeUnless { it.needsLayout() }?.getMeasuredWidth()
					?: error("The inline renderers in the text must all be measured")
			}
			if (consumedWidth != null) {
				// An inline span that doesn't fit moves the break to its start, so the span wraps
				// whole.
				if (consumedWidth > remainingWidth) {
					breakPoint = run.start
					break
				}
				remainingWidth -= consumedWidth
			} else { // There are no inline spans here
				val r = measureRun(run.start, run.end)
				if(r >= run.end) continue // If no break point is found in the run, leave out the whole part

				// Found it
				breakPoint = r
				break
			}
		}

		// Clamped so that at least one character stays on the line. For example, start 5 with
		// overflow at 5 becomes 6.
		breakPoint = breakPoint.coerceAtLeast(start + 1).coerceAtMost(maxPosition)

		// breakpoint found
		if(text.getOrNull(breakPoint)?.isWhitespace() == true) {
			// If the breakpoint is at a whitespace character, trim them all
			while (breakPoint <= maxPosition && text.getOrNull(breakPoint)?.isWhitespace() == true && breakPoint != maxPosition) breakPoint++

			return breakPoint
		}

		// A break that falls exactly at the start of an inline span is kept as it is.
		if (text is Spanned) {
			if (text.getSpansInRange(
					breakPoint,
					breakPoint,
					InlineSpan::class.java
				).any { it.start == breakPoint }
			) return breakPoint
		}

		// Search for a line break opportunity before the breakpoint
		val breakIter = BreakIterator.getLineInstance()!!.apply { setText(StringCharacterIterator(text.toString())) }
		// If the first opportunity is already past breakPoint, this raw breakPoint is what gets
		// returned.
		lineBreak = breakPoint

		var lbo = start.let {
			breakIter.following(it)
		}
		// Opportunities are scanned forward from start, and the last one at or before breakPoint
		// is kept.
		if (start != maxPosition && lbo != BreakIterator.DONE && lbo <= maxPosition) {
			while (true) {
				// Keep the last one that is not past breakPoint
				if (lbo > breakPoint) return lineBreak
				lineBreak = lbo
				val next = breakIter.next()
				// Once the next opportunity lies past maxPosition, the kept one is returned only
				// if it and breakPoint both lie before maxPosition. Otherwise the raw breakPoint
				// is returned.
				if (next > maxPosition) {
					if (lbo < maxPosition && lbo < next && maxPosition > breakPoint) return lineBreak
					break
				}
				if (next == BreakIterator.DONE) break
				lbo = next
			}
		} else if (maxPosition > breakPoint) {
			return lineBreak
		}

		return breakPoint
	} finally {
		// Released even when an exception is thrown, so a failed call doesn't block later ones.
		locked = false
		require(!locked) { "The passed lock() function failed to unlock" }
	}
}
