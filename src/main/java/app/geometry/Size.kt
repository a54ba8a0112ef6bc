/*
 * Packs a width and height as two 32-bit float bit patterns in one Long, with the width in the
 * upper half and the height in the lower half. The getters read them back, and both reject the
 * reserved Unspecified value.
 */
package app.geometry

import kotlin.math.absoluteValue
import kotlin.math.min

@JvmInline
value class Size internal constructor(val packedValue: Long) {
    val width: Float
        get() {
            check(this != Unspecified) { "Size is unspecified" }
            return Float.fromBits(packedValue.shr(32).toInt())
        }

    val height: Float
        get() {
            check(this != Unspecified) { "Size is unspecified" }
            return Float.fromBits(packedValue.and(0xFFFFFFFFL).toInt())
        }

    val minDimension: Float
        get() = min(width.absoluteValue, height.absoluteValue)

    /**
     * This reads width first, so calling it on Unspecified throws from the width check.
     */
    fun isEmpty(): Boolean = width <= 0f || height <= 0f

    override fun toString(): String =
        if (this != Unspecified) {
            "Size(${width.format(1)}, ${height.format(1)})"
        } else {
            "Size.Unspecified"
        }

    companion object {
        val Zero = Size(0L)
        val Unspecified = Size(0x7FC000007FC00000L)
    }
}
