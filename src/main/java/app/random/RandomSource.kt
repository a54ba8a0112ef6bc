package app.random

import java.io.Serializable

/**
 * An engine for random bits.
 */
abstract class RandomSource {
    /**
     * Generate the next [bitCount] of random bits stored at the least significant bits of the [Int].
     */
    abstract fun nextBits(bitCount: Int): Int

    abstract fun nextRawInt(): Int

    abstract fun nextIntUntil(until: Int): Int

    /**
     * Returns an [Int] random value within a range from [from] (inclusive) to [until] (exclusive).
     *
     * @param from The start of the range, inclusive.
     * @param until The end of the range, exclusive.
     */
    open fun nextIntInRange(from: Int, until: Int): Int {
        checkRangeBounds(from, until)

        val n = until - from
        var v: Int

        // A span above Int.MAX_VALUE wraps negative, and a span of exactly 2^31 wraps to
        // MIN_VALUE, which is handled as a power of two.
        if (n > 0 || n == Int.MIN_VALUE) {
            // n and -n keeps only the lowest set bit, so for example 8 and -8 gives 8, but 6 and
            // -6 gives 2.
            if ((n and -n) == n)  // n is a power of 2
                v = nextBits(fastLog2(n))
            else {
                // The sum overflows negative when bits falls in the last partial block of n, so
                // those draws are rejected to avoid modulo bias.
                do {
                    // ushr 1 gives a non-negative 31-bit value.
                    val bits = nextRawInt() ushr 1
                    v = bits % n
                } while (bits - v + (n - 1) < 0)
            }
        } else {
            // range not representable as positive Int
            while (true) {
                // At least half of all Ints lie in such a range, so fewer than two draws are
                // expected.
                val i = nextRawInt()
                if (i in from until until) {
                    return i
                }
            }
        }
        // v lies in 0 until n, so the result lies in from until until.
        return from + v
    }

    /**
     * Default [RandomSource] instance that delegates to the shared default source.
     */
    companion object Default : RandomSource(), Serializable {
        private val defaultRandomSource: RandomSource = PlatformImplementations.defaultPlatformRandom()

        override fun nextBits(bitCount: Int): Int =
            defaultRandomSource.nextBits(bitCount)

        override fun nextRawInt(): Int =
            defaultRandomSource.nextRawInt()

        override fun nextIntUntil(until: Int): Int =
            defaultRandomSource.nextIntUntil(until)

        override fun nextIntInRange(from: Int, until: Int): Int =
            defaultRandomSource.nextIntInRange(from, until)
    }
}
