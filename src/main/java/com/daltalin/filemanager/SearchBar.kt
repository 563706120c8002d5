/*
 * Lays out a single-line query field and a search button side by side. The keyboard's search
 * action and the button both go through submit(), which passes any non-empty text to the window's
 * search.
 */
package com.daltalin.filemanager

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.daltalin.app.core.AppContext

/**
 * The bar below the file list: a regular expression matched against whole file names below the
 * current folder.
 */
class SearchBar(context: AppContext, private val window: FileWindow) : LinearLayout(context), TextView.OnEditorActionListener {

    val queryView = EditText(context)

    init {
        orientation = HORIZONTAL
        queryView.isSingleLine = true
        queryView.hint = "Regex"
        queryView.imeOptions = EditorInfo.IME_ACTION_SEARCH
        queryView.setOnEditorActionListener(this)
        // Zero width with weight 1 gives the field all the width the button leaves.
        addView(queryView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val button = ImageButton(context)
        button.setImageResource(android.R.drawable.ic_menu_search)
        button.setOnClickListener { submit() }
        addView(button, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Every editor action counts as a submit, whatever its actionId, and returning true marks it
     * as handled.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        submit()
        return true
    }

    fun submit() {
        val regex = queryView.text.toString()
        // Empty text does nothing. Other text is passed on unchecked, so an invalid pattern is
        // left to the window.
        if (regex.isNotEmpty()) window.search(regex)
    }
}
