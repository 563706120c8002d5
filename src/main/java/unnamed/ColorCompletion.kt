/*
 * Wraps a named ARGB color value as a completion entry whose description is its six-digit RGB hex
 * and whose row shows a 40dp oval filled with that color beside the name.
 */
package unnamed

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.SpannableStringBuilder
import android.view.View
import com.daltalin.app.core.AppContext
import com.daltalin.lang.Completion
import com.daltalin.lang.DefaultCompletionView
import com.daltalin.lang.css.CSSCompletionView

class ColorCompletion(private val name: String, private val value: Int) : Completion {
    override fun getName() = name

    /**
     * %08x prints all 32 bits including alpha, and dropping two digits removes the alpha, e.g.
     * 0xFF336699 gives "ff336699" and then "336699".
     */
    private val hex: String = "%08x".format(value).substring(2)

    override fun getDescription(): String = hex

    override fun asView(context: AppContext, convertView: View?): View {
        val icon = ShapeDrawable(OvalShape())
        val paint = icon.paint
        paint.color = value
        val dp = DensityUtils.dpToPx(context, 40).toInt()
        icon.intrinsicWidth = dp
        icon.intrinsicHeight = dp
        val view: DefaultCompletionView
        val label = SpannableStringBuilder(name)
        // A recycled CSSCompletionView is refilled in place; any other convertView, or null, gets
        // a new CSSCompletionView.
        if (convertView is CSSCompletionView) {
            view = convertView
            view.setIcon(icon)
            view.setLabel(label)
        } else {
            view = CSSCompletionView(context).apply {
                setIcon(icon)
                setLabel(label)
            }
        }
        return view
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ColorCompletion) {
            return false
        }
        // Two entries are equal only if both name and color match, so equal names with different
        // colors stay distinct.
        return name == other.name
                && value == other.value
    }

    override fun hashCode(): Int {
        var hash = name.hashCode()
        hash = 31 * hash + value
        return hash
    }

    override fun toString(): String {
        return "CSSColor(name=$name, value=$value)"
    }
}
