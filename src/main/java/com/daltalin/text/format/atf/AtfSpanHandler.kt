/*
 * Converts each supported text span kind to an XML element and back, with one enum constant per
 * kind. Each constant names its element tag and the span class it accepts. write builds an element
 * from a span using the given DOM Document, and parse builds a new span from an element. Spans
 * that carry no data become empty elements, while colour, size, proportion, alignment and
 * direction are stored as string attributes whose names are shared in the companion object. Each
 * attribute is written in the form its own parse reads back, so the two directions round-trip.
 */
package com.daltalin.text.format.atf

import com.daltalin.text.Alignment
import com.daltalin.text.TextDirection
import unnamed.AlignmentSpan
import com.daltalin.text.span.BackgroundColorSpan
import com.daltalin.text.span.BlinkSpan
import com.daltalin.text.span.BoldSpan
import com.daltalin.text.span.ColorSpan
import com.daltalin.text.span.ItalicSpan
import com.daltalin.text.span.RelativeSizeSpan
import com.daltalin.text.span.SizeSpan
import com.daltalin.text.span.Span
import com.daltalin.text.span.StrikethroughSpan
import com.daltalin.text.span.TextDirectionSpan
import com.daltalin.text.span.UnderlineSpan
import com.daltalin.utils.Unit
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.util.Locale

/**
 * The handlers hold no mutable state, so one constant can serve any number of documents and spans.
 */
enum class AtfSpanHandler {

	BoldHandler {
		override val tag: String = "Bold"
		override val type: Class<BoldSpan> = BoldSpan::class.java

		override fun write(document: Document, span: Span): Element {
			// The result of this cast is unused; the cast makes write throw ClassCastException
			// when given a span of another kind, before any element is created.
			span as BoldSpan
			return document.createElement(tag)
		}

		override fun parse(element: Element): Span {
			// require throws IllegalArgumentException naming the element when it has another tag,
			// so a mismatched element never produces the wrong span.
			require(element.tagName == tag) { "Invalid element : $element" }
			return BoldSpan()
		}

	},
	ItalicHandler {
		override val tag: String = "Italic"
		override val type: Class<ItalicSpan> = ItalicSpan::class.java

		override fun write(document: Document, span: Span): Element {
			span as ItalicSpan
			return document.createElement(tag)
		}

		override fun parse(element: Element): Span {
			require(element.tagName == tag) { "Invalid element : $element" }
			return ItalicSpan()
		}

	},
	UnderlineHandler {
		override val tag: String = "Underline"
		override val type: Class<UnderlineSpan> = UnderlineSpan::class.java

		override fun write(document: Document, span: Span): Element {
			span as UnderlineSpan
			return document.createElement(tag)
		}

		override fun parse(element: Element): Span {
			require(element.tagName == tag) { "Invalid element : $element" }
			return UnderlineSpan()
		}

	},
	StrikethroughHandler {
		override val tag: String = "Strikethrough"
		override val type: Class<StrikethroughSpan> = StrikethroughSpan::class.java

		override fun write(document: Document, span: Span): Element {
			span as StrikethroughSpan
			return document.createElement(tag)
		}

		override fun parse(element: Element): Span {
			require(element.tagName == tag) { "Invalid element : $element" }
			return StrikethroughSpan()
		}

	},
	ColorHandler {
		override val tag: String = "Color"
		override val type: Class<ColorSpan> = ColorSpan::class.java

		override fun write(document: Document, span: Span): Element {
			// Besides checking the kind, the cast smart-casts span so the apply block can read
			// span.color.
			span as ColorSpan
			return document.createElement(tag).apply {
				// toHexString writes the int's bits as unsigned, with no sign and no leading
				// zeros; for example, -16777216 becomes ff000000.
				setAttribute(ATTR_COLOR, Integer.toHexString(span.color))
			}
		}

		override fun parse(element: Element): Span {
			require(element.tagName == tag) { "Invalid element : $element" }
			// Parsing goes through Long because hex values above 7fffffff, such as ff000000,
			// overflow Int parsing; toLong gives 4278190080, and toInt keeps the low 32 bits,
			// giving back -16777216.
			val color = element.getAttribute(ATTR_COLOR).toLong(radix = 16).toInt()
			return ColorSpan(color)
		}

	},
	BackgroundColorHandler {
		override val tag: String = "BackgroundColor"
		override val type: Class<BackgroundColorSpan> = BackgroundColorSpan::class.java

		override fun write(document: Document, span: Span): Element {
			span as BackgroundColorSpan
			return document.createElement(tag).apply {
				setAttribute(ATTR_BACKGROUND_COLOR, Integer.toHexString(span.color))
			}
		}

		override fun parse(element: Element): Span {
			require(element.tagName == tag) { "Invalid element : $element" }
			// This uses the same Long-then-Int step as ColorHandler, so background colours with
			// the high bit set also survive the round trip.
			val color = element.getAttribute(ATTR_BACKGROUND_COLOR).toLong(radix = 16).toInt()
			return BackgroundColorSpan(color)
		}

	},
	SizeHandler {
		override val tag: String = "Size"
		override val type: Class<SizeSpan> = SizeSpan::class.java

		override fun write(document: Document, span: Span): Element {
			span as SizeSpan
			return document.createElement(tag).apply {
				setAttribute(ATTR_SIZE, span.size.toString())
				// The unit is stored as its lowercased enum name, and parse uppercases it again
				// before Unit.valueOf.
				setAttribute(ATTR_UNIT, span.unit.name.lowercase(Locale.getDefault()))
			}
		}

		override fun parse(element: Element): Span {
			require(element.tagName == tag) { "Invalid element : $element" }
			// toFloat accepts the text that Float's toString writes, so the size round-trips;
			// non-numeric text throws NumberFormatException.
			val size = element.getAttribute(ATTR_SIZE).toFloat()
			// Unit.valueOf throws IllegalArgumentException when the uppercased text matches no
			// constant.
			val unit = Unit.valueOf(element.getAttribute(ATTR_UNIT).uppercase(Locale.getDefault()))
			return SizeSpan(size = size, unit = unit)
		}

	},
	RelativeSizeHandler {
		override val tag: String = "RelativeSize"
		override val type: Class<RelativeSizeSpan> = RelativeSizeSpan::class.java

		override fun write(document: Document, span: Span): Element {
			span as RelativeSizeSpan
			return document.createElement(tag).apply {
				setAttribute(ATTR_PROPORTION, span.proportion.toString())
			}
		}

		override fun parse(element: Element): Span {
			require(element.tagName == tag) { "Invalid element : $element" }
			// toInt accepts only whole-number text, so a value such as 1.5 throws
			// NumberFormatException.
			val proportion = element.getAttribute(ATTR_PROPORTION).toInt()
			return RelativeSizeSpan(proportion = proportion)
		}

	},
	AlignmentHandler {
		override val tag: String = "Alignment"
		override val type: Class<AlignmentSpan> = AlignmentSpan::class.java

		override fun write(document: Document, span: Span): Element {
			span as AlignmentSpan
			return document.createElement(tag).apply {
				// Alignment uses the same pattern as the size unit: the lowercased name is written
				// here and uppercased before valueOf when parsed.
				setAttribute(ATTR_ALIGNMENT, span.alignment.name.lowercase(Locale.getDefault()))
			}
		}

		override fun parse(element: Element): Span {
			require(element.tagName == tag) { "Invalid element : $element" }
			val alignment = Alignment.valueOf(element.getAttribute(ATTR_ALIGNMENT).uppercase(Locale.getDefault()))
			return AlignmentSpan(alignment)
		}

	},
	DirectionHandler {
		override val tag: String = "TextDirection"
		override val type: Class<TextDirectionSpan> = TextDirectionSpan::class.java

		override fun write(document: Document, span: Span): Element {
			span as TextDirectionSpan
			return document.createElement(tag).apply {
				setAttribute(ATTR_DIRECTION, formatDirection(span.direction))
			}
		}

		override fun parse(element: Element): Span {
			require(element.tagName == tag) { "Invalid element : $element" }
			val direction = parseDirection(element.getAttribute(ATTR_DIRECTION))
			return TextDirectionSpan(direction = direction)
		}

		// Matching ignores case, so both LTR and ltr parse; any other text throws
		// IllegalArgumentException.
		private fun parseDirection(text: String): TextDirection {
			return when (text.lowercase(Locale.getDefault())) {
				"ltr" -> TextDirection.LEFT_TO_RIGHT
				"rtl" -> TextDirection.RIGHT_TO_LEFT
				else -> throw IllegalArgumentException("Invalid direction $text")
			}
		}

		// This when has no else branch, so it must cover every TextDirection constant to compile;
		// a new direction needs a string here, and parseDirection must accept that string too or
		// reading it back will throw.
		private fun formatDirection(direction: TextDirection): String {
			return when (direction) {
				TextDirection.LEFT_TO_RIGHT -> "ltr"
				TextDirection.RIGHT_TO_LEFT -> "rtl"
			}
		}

	},
	BlinkHandler {
		override val tag: String = "Blink"
		override val type: Class<BlinkSpan> = BlinkSpan::class.java

		override fun write(document: Document, span: Span): Element {
			span as BlinkSpan
			return document.createElement(tag)
		}

		override fun parse(element: Element): Span {
			require(element.tagName == tag) { "Invalid element : $element" }
			return BlinkSpan()
		}

	}

	;

	/**
	 * Every constant must supply these four members; write expects a span of class type, and parse
	 * expects an element whose tagName equals tag.
	 */
	abstract val tag: String
	abstract val type: Class<out Span>
	abstract fun write(document: Document, span: Span): Element
	abstract fun parse(element: Element): Span

	/**
	 * These are the XML attribute keys, so renaming one changes the stored format and stops parse
	 * from reading documents written with the old name.
	 */
	companion object {
		const val ATTR_TITLE = "title"
		const val ATTR_COLOR = "color"
		const val ATTR_BACKGROUND_COLOR = "backgroundColor"
		const val ATTR_PROPORTION = "proportion"
		const val ATTR_SIZE = "size"
		const val ATTR_UNIT = "unit"
		const val ATTR_ALIGNMENT = "alignment"
		const val ATTR_DIRECTION = "direction"
	}
}
