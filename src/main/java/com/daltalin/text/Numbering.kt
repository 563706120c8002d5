/*
 * Turns integer indexes into list labels. format() rejects indexes below minStart with
 * IllegalArgumentException before delegating to formatUnchecked. The companion holds shared
 * instances plus two helpers: formatList, which writes a number using list entries as digits, and
 * toRoman, which builds numerals greedily from a value table.
 */
package com.daltalin.text

import java.util.TreeMap
import kotlin.math.absoluteValue
import unnamed.AlphabeticNumbering
import unnamed.ArabicNumbering
import unnamed.ChineseNumbering
import unnamed.CustomNumbering
import unnamed.DecimalNumbering
import unnamed.DefaultNumbering
import unnamed.HebrewNumbering
import unnamed.LettersNumbering
import unnamed.RomanNumbering

abstract class Numbering {

    abstract val minStart: Int

    abstract fun formatUnchecked(index: Int): CharSequence

    fun format(index: Int): CharSequence {
        if (index < minStart) {
            throw IllegalArgumentException("index $index is lower than min start $minStart")
        }

        return formatUnchecked(index)
    }

    companion object {
        val NUMBERING_BULLETS = custom { "•" }

        val DEFAULT: Numbering = DefaultNumbering()

        val DECIMAL: Numbering = DecimalNumbering()

        /**
         * A TreeMap so floorKey finds the largest value not above the remainder; pairs like 900
         * and 4 give subtractive forms.
         */
        private val romanNumerals = TreeMap(mapOf(
                1000 to "M",
                900 to "CM",
                500 to "D",
                400 to "CD",
                100 to "C",
                90 to "XC",
                50 to "L",
                40 to "XL",
                10 to "X",
                9 to "IX",
                5 to "V",
                4 to "IV",
                1 to "I"
        ))

        val ROMAN: Numbering = RomanNumbering()

        val ALPHABETIC: Numbering = AlphabeticNumbering()

        val HEBREW: Numbering = HebrewNumbering()

        val ARABIC: Numbering = ArabicNumbering()

        val CHINESE: Numbering = ChineseNumbering()

        val LETTERS: Numbering = LettersNumbering()

        /**
         * Writes i in base list.size, least significant digit first, then reverses. Plain mode
         * treats list[0] as zero: with digits 0 and 1, 5 gives 101. Relative mode has no zero
         * digit: with A to Z, 1 gives A, 26 gives Z, 27 gives AA, and 0 gives an empty string. An
         * empty list divides by zero.
         */
        fun formatList(i: Int, list: List<CharSequence>, relative: Boolean = false): CharSequence {
            // Moves a nonzero index one step towards zero
            val indexWith = fun(index: Int): Int = when {
                index == 0 -> throw AssertionError()
                index < 0 -> index + 1
                else -> index - 1
            }

            var index = i

            val sb = StringBuilder()
            val listSize = list.size

            if (relative) {
                if (index == 0) {
                    return ""
                }

                do {
                    sb.append(list[indexWith(index).rem(listSize).absoluteValue])

                    index = indexWith(index).div(listSize)
                } while (index != 0)
            } else {
                do {
                    sb.append(list[index.rem(listSize).absoluteValue])

                    index /= listSize
                } while (index != 0)
            }

            // Appended last so the reversal puts the sign in front; absoluteValue above keeps
            // negative remainders valid indexes.
            if (i < 0) {
                sb.append('-')
            }

            sb.reverse()

            return sb
        }

        fun custom(number: (Int) -> CharSequence): Numbering = CustomNumbering(number)

        /**
         * Greedy: 1994 takes M, CM, XC and IV for MCMXCIV. Negatives get a leading minus and step
         * towards zero with the same keys; zero is rejected.
         */
        fun toRoman(i: Int): String {
            require(i != 0) { "There is no roman numeral for zero" }

            val negative = i < 0
            var number = i

            return buildString {
                if (negative) append('-')

                while (number != 0) {
                    // Int.MIN_VALUE has no positive counterpart, so its first step uses the key
                    // for Int.MAX_VALUE, 1000; after that the number is in range.
                    val abs = number.takeIf { it != Int.MIN_VALUE } ?: Int.MAX_VALUE

                    val key = romanNumerals.floorKey(abs.absoluteValue)

                    append(romanNumerals[key]!!)

                    if (number > 0) {
                        number -= key
                    } else {
                        number += key
                    }
                }
            }
        }
    }
}
