/*
 * Pairs a Linearity mode with an animated flag and compares both fields. Two presets exist:
 * Static, which is public, and Animated, which is private.
 */
package app.text.style

class TextMotion(val linearity: Linearity, val animated: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextMotion) return false
        if (linearity != other.linearity) return false
        return animated == other.animated
    }

    override fun hashCode(): Int = linearity.hashCode() * 31 + animated.hashCode()

    /**
     * The == checks use value equality, so any instance equal to a preset prints that preset's
     * name. Every other pairing prints Invalid, for example Linear with animated false.
     */
    override fun toString(): String = when (this) {
        Static -> "TextMotion.Static"
        Animated -> "TextMotion.Animated"
        else -> "Invalid"
    }

    @JvmInline
    value class Linearity private constructor(private val value: Int) {
        companion object {
            val Linear = Linearity(1)
            val Fraction = Linearity(2)
            val Stepped = Linearity(3)
        }
    }

    companion object {
        val Static = TextMotion(Linearity.Fraction, animated = false)
        private val Animated = TextMotion(Linearity.Linear, animated = true)
    }
}
