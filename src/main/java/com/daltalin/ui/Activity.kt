/*
 * Base activity that puts every screen inside a shared layout made of a toolbar, a content area
 * and a bottom app bar. onCreate must run first, because it binds the lateinit views that every
 * other method uses. The bottom bar gets its items from MenuPopulator with group -2 and is shown
 * only if that yields items. setBottomBar can replace those items with a scrollable custom view
 * and later restore them.
 */
package com.daltalin.ui

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomappbar.BottomAppBar
import unnamed.MenuPopulator
import unnamed.R

abstract class Activity : AppCompatActivity() {

    lateinit var toolbar: Toolbar

    private lateinit var bottomBar: BottomAppBar

    private lateinit var menu: Menu

    private lateinit var contentLayout: ViewGroup

    fun setBottomBarVisible(visible: Boolean) {
        if (visible) {
            bottomBar.visibility = View.VISIBLE

            // Resolves the actionBarSize theme attribute, and getDimension turns it into pixels,
            // so the content's bottom margin matches the bar and the content is not drawn under
            // it.
            val typedValue = TypedValue()
            theme.resolveAttribute(R.attr.actionBarSize, typedValue, true)
            val valueDp = resources.getDimension(typedValue.resourceId)
            // The cast requires the content layout to sit directly inside a CoordinatorLayout; any
            // other parent makes it throw.
            contentLayout.layoutParams.let {
                (it as CoordinatorLayout.LayoutParams).bottomMargin = valueDp.toInt()
            }
        } else {
            bottomBar.visibility = View.GONE
            (contentLayout.layoutParams as CoordinatorLayout.LayoutParams).bottomMargin = 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the window starts without an action bar, and
        // the toolbar can take that role.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)

        // This calls super because this class's own setContentView inflates into contentLayout,
        // which is not yet bound here.
        super.setContentView(R.layout.layout_activity)

        toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)

        contentLayout = findViewById<ViewGroup>(R.id.layout_content)!!
        bottomBar = findViewById<BottomAppBar>(R.id.bottombar)!!

        MenuPopulator.populateMenu(this, this, bottomBar.menu, -2)
        if (bottomBar.menu.size() > 0) {
            setBottomBarVisible(true)
        }
    }

    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        this.menu = menu
        MenuPopulator.populateMenu(this, this, menu)

        return true
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    final override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)

        return true
    }

    /**
     * A null view restores the populated menu. Otherwise the view is wrapped in a
     * HorizontalScrollView so wide content can scroll.
     */
    fun setBottomBar(view: View?) {
        if (view == null) {
            bottomBar.menu.clear()
            removeScrollViews()

            MenuPopulator.populateMenu(this, this, bottomBar.menu, -2)

            setBottomBarVisible(bottomBar.menu.size() > 0)
            return
        }

        removeScrollViews()
        bottomBar.menu.clear()

        val uiView = HorizontalScrollView(this).also {
            it.isFillViewport = true
            it.addView(view)
        }
        bottomBar.addView(uiView)

        setBottomBarVisible(true)
    }

    private fun removeScrollViews() {
        // The loop runs backwards so that removing a child does not shift the children still to be
        // checked.
        for (i in bottomBar.childCount - 1 downTo 0) {
            if (bottomBar.getChildAt(i) is HorizontalScrollView) {
                bottomBar.removeViewAt(i)
            }
        }
    }

    override fun setContentView(layoutResId: Int) {
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing contentLayout as the root attaches the inflated views inside the shared layout.
        layoutInflater.inflate(layoutResId, contentLayout)
    }
}
