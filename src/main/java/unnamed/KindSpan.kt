package unnamed

import com.daltalin.text.span.Span

/**
 * Cloneable span of a fixed kind.
 */
abstract class KindSpan : Span(), Cloneable {
    @JvmField
    val mKind: Int = 48

    /**
     * Every subclass reports kind 48, since the field is final.
     */
    override fun getKind(): Int {
        return mKind
    }

    public override fun clone(): Span = super.clone() as Span
}
