/*
 * Shows icon markers in a gutter, keyed to text line numbers and placed at the top of each line of
 * the enclosing LineNumbers' line view. Each marked line is one SymbolicLine row of square
 * SymbolImageViews. One image view holds every symbol in that row that has the same icon and
 * color. Placing a new row reads the line view's text layout and retries every 250 ms until that
 * layout exists. Shifting and rebuilding work by removing symbols and adding them again, and
 * scrolling this view scrolls the LineNumbers ancestor to the same vertical offset.
 */
package com.daltalin.editor

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.AbsoluteLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import unnamed.AscendingLineComparator
import unnamed.DescendingLineComparator
import unnamed.SymbolImageClickListener
import unnamed.ThreadUtils

@Suppress("unused")
class SymbolView(context: Context, attrs: AttributeSet) : AbsoluteLayout(context, attrs) {

    var listener: OnSymbolClickListener? = null

    /**
     * Walks up through the parents until it reaches a LineNumbers view, so this view must sit
     * somewhere inside one.
     */
    private val lineNumbers: LineNumbers
        get() {
            var parent = parent
            while (parent !is LineNumbers) {
                parent = parent.parent
            }

            return parent
        }

    /**
     * Built again on every read, and every child is cast, so only SymbolicLine rows may be added
     * to this layout.
     */
    private val lines: List<SymbolicLine>
        get() {
            return ThreadUtils.children(this).map { child -> child as SymbolicLine }
        }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        lineNumbers.scrollTo(0, t)
    }

    fun addSymbol(icon: Int, color: Int, data: Any?, line: Int) {
        addSymbol(Symbol(icon, color, data), line)
    }

    /**
     * With the default line of -1, the search looks at all rows and uses the first one that holds
     * an equal symbol.
     */
    fun removeSymbol(icon: Int, color: Int = 0, data: Any? = null, line: Int = -1) {
        removeSymbolFromLine(Symbol(icon, color, data), line)
    }

    /**
     * Equality of the data class compares icon, color and data. A row whose icons don't match the
     * symbol's icon and color makes SymbolicLine.removeSymbol throw.
     */
    fun removeSymbolFromLine(symbol: Symbol, line: Int) {
        val symbolLine = if (line == -1) {
            lines.firstOrNull { it.symbols2.contains(symbol) }
        } else {
            lines.firstOrNull { it.lineNumber == line }
        }

        symbolLine?.let {
            it.removeSymbol(symbol)
            // Rows with no symbols left are removed, so no row in lines is ever empty.
            if (it.symbols2.isEmpty()) {
                removeView(it)
            }
        }
    }

    fun addSymbol(symbol: Symbol, line: Int) {
        val symbolLine = lines.firstOrNull { it.lineNumber == line }

        if (symbolLine != null) {
            symbolLine.addSymbol(symbol)
            return
        }

        val lineView = lineNumbers.lineView

        val layout = lineView.layout
        if (layout == null) {
            // The line view has not been laid out yet; try again shortly.
            ThreadUtils.doAfter(250L) {
                addSymbol(symbol, line)
            }
            return
        }

        if (layout.lineCount <= line) {
            return
        }

        try {
            // For example, a line with top 40 and bottom 60 gives a row 20 px tall placed at y 40,
            // and each icon in it is 20 by 20.
            val lineHeight = layout.getLineBottom(line) - layout.getLineTop(line)
            val lineY = layout.getLineTop(line)

            val newSymbolLine = SymbolicLine(line, lineHeight)
            newSymbolLine.addSymbol(symbol)

            addView(newSymbolLine, LayoutParams(LayoutParams.WRAP_CONTENT, lineHeight, 0, lineY))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getSymbolsOnLine(line: Int): List<Symbol> {
        return lines.firstOrNull { it.lineNumber == line }?.symbols2 ?: arrayListOf()
    }

    fun containsSymbol(symbol: Symbol, line: Int): Boolean {
        return symbol in getSymbolsOnLine(line)
    }


    fun shiftLinesDown(line: Int) {
        val filteredLines = lines.filterTo(arrayListOf()) { it.lineNumber >= line }
        val sortedLines =
            filteredLines.sortedWith(DescendingLineComparator()).asIterable()

        for (symbolLine in sortedLines) {
            val lineNumber = symbolLine.lineNumber
            val newLineNumber = lineNumber + 1

            for (symbol in symbolLine.symbols2) {
                removeSymbolFromLine(symbol, lineNumber)
                addSymbol(symbol, newLineNumber)
            }
        }
    }

    fun shiftLinesUp(line: Int) {
        val filteredLines = lines.filterTo(arrayListOf()) { it.lineNumber >= line }
        val sortedLines =
            filteredLines.sortedWith(AscendingLineComparator())

        for (symbolLine in sortedLines) {
            val lineNumber = symbolLine.lineNumber
            val newLineNumber = lineNumber - 1

            for (symbol in symbolLine.symbols2) {
                removeSymbolFromLine(symbol, lineNumber)
                addSymbol(symbol, newLineNumber)
            }
        }
    }

    /**
     * Every row is removed and its symbols are added again, so each row's height and y position
     * come from the current layout.
     */
    fun rebuildLines() {
        val combinedSymbols = HashMap<Int, List<Symbol>>()

        lines.forEach {
            combinedSymbols[it.lineNumber] = it.symbols2
            removeView(it)
        }

        combinedSymbols.forEach { (line, symbols) ->
            symbols.forEach {
                addSymbol(it, line)
            }
        }
    }


    /**
     * Holds every symbol in a row that shares this icon and color, so they all share one click
     * target.
     */
    inner class SymbolImageView(symbol: Symbol) :
        AppCompatImageView(this@SymbolView.context) {
        val icon: Int = symbol.icon2
        val color: Int = symbol.color2
        val symbols: ArrayList<Symbol>

        init {
            setImageResource(icon)
            setColorFilter(color)
            scaleType = ScaleType.CENTER_CROP

            symbols = arrayListOf()
            symbols.add(symbol)

            setOnClickListener(SymbolImageClickListener(this))

            val outValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            setBackgroundResource(outValue.resourceId)
        }

        val symbolView: SymbolView get() = this@SymbolView

        /**
         * Ignores data, so symbols that differ only in their data share one view.
         */
        fun matches(symbol: Symbol): Boolean {
            return icon == symbol.icon2 && color == symbol.color2
        }
    }

    data class Symbol(
        private val icon: Int,
        private val color: Int = 0,
        private val data: Any? = null
    ) : Comparable<Symbol> {
        val icon2: Int
            get() = icon

        val color2: Int
            get() = color

        @Suppress("unused")
        fun getData(): Any? {
            return data
        }

        /**
         * Orders by icon and then by color and ignores data, so it can return 0 for symbols that
         * equals treats as different.
         */
        override fun compareTo(other: Symbol): Int {
            icon.compareTo(other.icon).takeIf { it != 0 }?.let { return it }
            color.compareTo(other.color).takeIf { it != 0 }?.let { return it }
            return 0
        }
    }

    inner class SymbolicLine(
        val lineNumber: Int,
        private val height: Int
    ) : LinearLayout(this@SymbolView.context) {

        /**
         * Copies the symbols of every icon view in child order into a new list on each read.
         */
        val symbols2: List<Symbol>
            get() {
                return ArrayList<Symbol>(3).also { symbols ->
                    ThreadUtils.children(this).map { child -> child as SymbolImageView }.forEach {
                        symbols.addAll(it.symbols)
                    }
                }
            }

        /**
         * Adds the new symbol to the existing ones, sorts them, clears the row and builds it
         * again. Each symbol either joins a matching view or gets a new square view of the row's
         * height. For example, existing icon A plus new icon B, with A less than B, gives two
         * views in the order A, B.
         */
        fun addSymbol(symbol: Symbol) {
            val symbols = ArrayList<Symbol>()
            symbols.add(symbol)
            symbols.addAll(symbols2)

            symbols.sort()

            this.removeAllViews()

            symbols.forEach { s ->
                val existing =
                    ThreadUtils.children(this).map { i -> i as SymbolImageView }.firstOrNull { iv ->
                        iv.matches(s)
                    }

                if (existing != null) {
                    existing.symbols.add(s)
                } else {
                    val symbolImageView = SymbolImageView(s)
                    this.addView(symbolImageView, height, height)
                }
            }
        }

        /**
         * Throws if no view has the symbol's icon and color. The symbol is removed by equality, so
         * one with different data leaves the list as it was. The view is dropped once its list is
         * empty.
         */
        fun removeSymbol(symbol: Symbol) {
            val existing = ThreadUtils.children(this).map { i -> i as SymbolImageView }.firstOrNull { iv ->
                iv.matches(symbol)
            } ?: throw IllegalArgumentException("Symbol does not exist")

            existing.symbols.remove(symbol)
            if (existing.symbols.isEmpty()) {
                removeView(existing)
            }
        }
    }

    interface OnSymbolClickListener {
        fun onSymbolClick(symbolView: SymbolImageView, line: Int)
    }

    companion object {
        @JvmField
        val TAG: String = SymbolView::class.java.simpleName
    }
}
