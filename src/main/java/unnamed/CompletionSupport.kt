package unnamed

import android.text.SpannableStringBuilder
import android.view.MotionEvent
import android.view.View
import com.daltalin.app.core.AppContext
import com.daltalin.lang.AutoCompletionMenu
import com.daltalin.lang.DefaultCompletionView
import com.daltalin.lang.AutoCompletionView
import com.daltalin.lang.Completion
import java.io.File
import java.util.concurrent.Future

/**
 * The position a completion provider is asked about when it completes from the start of the text.
 */
const val NO_POSITION = -2

/** Orders completions by name. */
class CompletionComparator : Comparator<Completion> {
    /**
     * The order is case-sensitive: uppercase sorts before lowercase, so "Zeta" comes before
     * "alpha".
     */
    override fun compare(a: Completion, b: Completion) = a.name.compareTo(b.name)
}

/** The info button of a completion's row. */
class InfoClickListener(private val view: AutoCompletionView) : View.OnClickListener {
    override fun onClick(v: View) {
        view.engine.showInfo(view.completion)
    }
}

/** Closes the completion popup on a touch outside it. */
class AutoCompletionMenuTouchInterceptor(private val menu: AutoCompletionMenu) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Other touches return false, so they still reach the popup's rows.
        if (event.action != MotionEvent.ACTION_OUTSIDE) return false
        menu.dismiss()
        return true
    }
}

/** Shows the completion popup under its anchor, the line it completes. */
class PositionRunnable(private val menu: AutoCompletionMenu, private val line: Int) : Runnable {
    override fun run() {
        val anchor = AutoCompletionMenu.getAnchorView(menu) ?: return
        // a popup of zero size counts as hidden, so it is not shown
        if (line == -1 || !anchor.isAttachedToWindow || menu.width <= 0 || menu.height <= 0) return
        // An open popup is moved and resized in place instead of being shown again.
        if (menu.isShowing) menu.update(anchor, 0, 0, menu.width, menu.height)
        else menu.showAsDropDown(anchor)
    }
}

fun submitAsync(action: () -> Unit): Future<Unit> = ThreadUtils.runInBackground(action)

fun Future<*>.await() = UriAccess.await(this)

/** A completion shown as a label in the default row view. */
open class NamedCompletion(private val name: String, private val description: CharSequence? = null) : Completion {
    override fun getName() = name

    override fun getDescription() = description

    override fun asView(context: AppContext, view: View?): View =
        ((view as? DefaultCompletionView) ?: DefaultCompletionView(context)).apply {
            label = SpannableStringBuilder(name)
        }
}

/** A file next to the edited page, offered inside a link. */
class FileCompletion(file: File) : NamedCompletion(if (file.isDirectory) file.name + "/" else file.name)

/**
 * The HTML elements and the attributes offered inside their tags.
 */
object CompletionSource {
    class Item(val name: String, val properties: List<String>) {
        /**
         * The tag's attributes come first, then the global ones. For example, "a" gives 4 + 8 = 12
         * completions.
         */
        fun completions(): List<Completion> = (properties + globalAttributes).map { NamedCompletion(it) }
    }

    private val globalAttributes = listOf("class", "id", "style", "title", "lang", "dir", "hidden", "tabindex")

    private val tags = listOf(
        Item("a", listOf("href", "target", "rel", "download")),
        Item("img", listOf("src", "alt", "width", "height")),
        Item("link", listOf("href", "rel", "type", "media")),
        Item("script", listOf("src", "type", "async", "defer")),
        Item("form", listOf("action", "method", "enctype", "name")),
        Item("input", listOf("type", "name", "value", "placeholder", "checked", "disabled")),
        Item("button", listOf("type", "name", "value", "disabled")),
        Item("meta", listOf("name", "content", "charset")),
        Item("div", emptyList()), Item("span", emptyList()), Item("p", emptyList()),
        Item("body", emptyList()), Item("head", emptyList()), Item("html", emptyList())
    )

    @JvmStatic
    fun tags() = tags

    @JvmStatic
    fun allItems() = tags

    @JvmStatic
    fun defaultCompletions(): List<Completion> = globalAttributes.map { NamedCompletion(it) }
}
