/*
 * Converts lengths with TypedValue.applyDimension and the context's display metrics: the dp
 * helpers scale directly, while convert goes through pixels, dividing one unit's pixel size by
 * another's.
 */
package unnamed

import android.content.Context
import android.util.TypedValue
import com.daltalin.utils.Unit

/**
 * Converts lengths between the units of [com.daltalin.utils.Unit] with the display metrics.
 */
object DensityUtils {

    /**
     * Scales by display density, so 10 dp at density 1.5 gives 15f.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Number): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)

    @JvmStatic
    fun dp(context: Context, dp: Number): Float = dpToPx(context, dp)

    @JvmStatic
    fun floatDpToPx(context: Context, dp: Float): Float = dpToPx(context, dp)

    /** Converts [value] from unit [from] to unit [to]. */
    @JvmStatic
    fun convert(context: Context, value: Number, from: Unit, to: Unit): Float =
        value.toFloat() * pixelsPer(context, from) / pixelsPer(context, to)

    /**
     * Pixels in one unit; with density 2, convert(5, DP, PX) gives 5 * 2 / 1 = 10f.
     */
    private fun pixelsPer(context: Context, unit: Unit): Float {
        val complexUnit = when (unit) {
            Unit.PX -> TypedValue.COMPLEX_UNIT_PX
            Unit.DP -> TypedValue.COMPLEX_UNIT_DIP
            Unit.SP -> TypedValue.COMPLEX_UNIT_SP
            Unit.PT -> TypedValue.COMPLEX_UNIT_PT
            Unit.IN -> TypedValue.COMPLEX_UNIT_IN
            Unit.MM -> TypedValue.COMPLEX_UNIT_MM
        }
        return TypedValue.applyDimension(complexUnit, 1f, context.resources.displayMetrics)
    }
}
