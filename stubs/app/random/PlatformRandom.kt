// Stand-in for the Kotlin standard library's internal platform random (kotlin.random's
// AbstractPlatformRandom, checkRangeBounds, fastLog2 and the platform default source).
package app.random

internal abstract class AbstractPlatformRandom : RandomSource() {
    abstract val impl: java.util.Random

    override fun nextBits(bitCount: Int): Int = impl.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextRawInt(): Int = impl.nextInt()

    override fun nextIntUntil(until: Int): Int = impl.nextInt(until)
}

internal class RandomHolder {
    fun get(): java.util.Random = java.util.concurrent.ThreadLocalRandom.current()
}

internal object PlatformImplementations {
    fun defaultPlatformRandom(): RandomSource = ThreadLocalRandomSource()
}

internal fun checkRangeBounds(from: Int, until: Int) =
    require(until > from) { "Random range is empty: [$from, $until)." }

internal fun fastLog2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)
