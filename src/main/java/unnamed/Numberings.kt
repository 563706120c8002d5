package unnamed

import com.daltalin.text.Numbering

/** Decimal numbers followed by a dot: 1. 2. 3. */
class DefaultNumbering : Numbering() {
    /**
     * Any Int is accepted, zero and negatives included, so -2 gives "-2.".
     */
    override val minStart: Int = Int.MIN_VALUE
    override fun formatUnchecked(index: Int): CharSequence = "$index."
}

/** Plain decimal numbers. */
class DecimalNumbering : Numbering() {
    override val minStart: Int = Int.MIN_VALUE
    override fun formatUnchecked(index: Int): CharSequence = index.toString()
}

/** Upper-case roman numerals; there is none for zero. */
class RomanNumbering : Numbering() {
    /**
     * Starts at 1, since Roman numerals have no zero or negatives.
     */
    override val minStart: Int = 1
    override fun formatUnchecked(index: Int): CharSequence = toRoman(index)
}

/** a, b, … z, aa, ab … */
class AlphabeticNumbering : Numbering() {
    /**
     * Starts at 1, like the other letter lists.
     */
    override val minStart: Int = 1
    override fun formatUnchecked(index: Int): CharSequence = formatList(index, ('a'..'z').map { it.toString() }, relative = true)
}

/** A, B, … Z, AA, AB … */
class LettersNumbering : Numbering() {
    override val minStart: Int = 1
    override fun formatUnchecked(index: Int): CharSequence = formatList(index, ('A'..'Z').map { it.toString() }, relative = true)
}

/** The Hebrew letters alef to tav. */
class HebrewNumbering : Numbering() {
    override val minStart: Int = 1
    override fun formatUnchecked(index: Int): CharSequence =
        formatList(index, "אבגדהוזחטיכלמנסעפצקרשת".map { it.toString() }, relative = true)
}

/** Arabic-Indic digits. */
class ArabicNumbering : Numbering() {
    override val minStart: Int = Int.MIN_VALUE
    /**
     * No relative flag here, unlike the letter lists, and any start is accepted.
     */
    override fun formatUnchecked(index: Int): CharSequence = formatList(index, "٠١٢٣٤٥٦٧٨٩".map { it.toString() })
}

/** Chinese digits. */
class ChineseNumbering : Numbering() {
    override val minStart: Int = Int.MIN_VALUE
    override fun formatUnchecked(index: Int): CharSequence = formatList(index, "〇一二三四五六七八九".map { it.toString() })
}

/** Whatever [number] makes of the index. */
class CustomNumbering(private val number: (Int) -> CharSequence) : Numbering() {
    override val minStart: Int = Int.MIN_VALUE
    /**
     * number is called for every index, and nothing here limits its range.
     */
    override fun formatUnchecked(index: Int): CharSequence = number(index)
}
