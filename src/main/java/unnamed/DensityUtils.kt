package unnamed

import android.content.Context
import android.util.TypedValue
import com.daltalin.utils.Unit

/**
 * Converts lengths between the display units.
 */
object DensityUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Float = dpToPx(context, dp.toFloat())

    @JvmStatic
    fun dp(context: Context, dp: Number): Float = dpToPx(context, dp.toFloat())

    /** Converts [value] given in [from] units to [to] units. */
    @JvmStatic
    fun convert(context: Context, value: Float, from: Unit, to: Unit): Float {
        val px = if (from == Unit.PX) value else TypedValue.applyDimension(complexUnit(from), value, context.resources.displayMetrics)
        return if (to == Unit.PX) px else px / TypedValue.applyDimension(complexUnit(to), 1f, context.resources.displayMetrics)
    }

    private fun complexUnit(unit: Unit): Int = when (unit) {
        Unit.PX -> TypedValue.COMPLEX_UNIT_PX
        Unit.DP -> TypedValue.COMPLEX_UNIT_DIP
        Unit.SP -> TypedValue.COMPLEX_UNIT_SP
        Unit.PT -> TypedValue.COMPLEX_UNIT_PT
        Unit.IN -> TypedValue.COMPLEX_UNIT_IN
        Unit.MM -> TypedValue.COMPLEX_UNIT_MM
    }
}
