/*
 * Click listeners for the search bars' buttons; each forwards a click to one call on the bar it
 * was built with and keeps no other state.
 */
package unnamed

import android.view.View
import com.daltalin.editor.FindAndReplaceBar
import com.daltalin.editor.FindBar

class NextFindListener(private val bar: FindBar) : View.OnClickListener {
    override fun onClick(view: View) = bar.findNext()
}

class PreviousFindListener(private val bar: FindBar) : View.OnClickListener {
    override fun onClick(view: View) = bar.findPrevious()
}

class NextMatchListener(private val bar: FindAndReplaceBar) : View.OnClickListener {
    override fun onClick(view: View) = bar.findNext()
}

class PreviousMatchListener(private val bar: FindAndReplaceBar) : View.OnClickListener {
    override fun onClick(view: View) = bar.findPrevious()
}

/**
 * Replace exists only for the find-and-replace bar.
 */
class ReplaceListener(private val bar: FindAndReplaceBar) : View.OnClickListener {
    override fun onClick(view: View) = bar.replace()
}
