package unnamed

/**
 * Request codes for activity results and permission requests. Android rejects negative codes
 * (and permission codes above 16 bits), so the code is the callback's hash folded into 0..0xFFFF.
 */
object RequestCodes {
    /**
     * A hash of 0x12345678 gives 0x5678, and a negative hash also lands in range. Two callbacks
     * can get the same code.
     */
    @JvmStatic
    fun fromCallback(callback: Any): Int = callback.hashCode() and 0xFFFF
}
