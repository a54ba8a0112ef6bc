/*
 * Shared empty arrays, helpers that round a requested array length up to a preferred size, and
 * binary searches over the sorted front part of primitive arrays. The int and long sizing helpers
 * turn element counts into byte counts, round those, and divide back.
 */
package app.collections2

/**
 * Utilities for operating on Java arrays.
 */

@JvmField
val EMPTY_INTS = IntArray(0)

@JvmField
val EMPTY_LONGS = LongArray(0)

@JvmField
val EMPTY_OBJECTS = arrayOfNulls<Any>(0)


fun idealByteArraySize(need: Int): Int {
    // Picks the smallest value of the form 2^i - 12 (i from 4) that fits need. For example, need
    // 20 gives 32 - 12 = 20, and need 21 gives 64 - 12 = 52. If no candidate fits, need comes back
    // unchanged.
    for (i in 4..31) if (need <= (1 shl i) - 12) return (1 shl i) - 12
    return need
}

fun idealIntArraySize(need: Int): Int {
    return idealByteArraySize(need * 4) / 4
}

fun idealLongArraySize(need: Int): Int {
    return idealByteArraySize(need * 8) / 8
}

fun binarySearchLong(a: LongArray, size: Int, value: Long): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
        // The unsigned shift keeps the midpoint correct even when lo + hi overflows Int.
        val mid = (lo + hi).ushr(1)
        val midVal = a[mid]
        if (midVal < value) {
            lo = mid + 1
        } else if (midVal > value) {
            hi = mid - 1
        } else {
            return mid
        }
    }
    // On a miss, returns the bitwise inverse of the insertion point, which is always negative.
    // Searching 5 in [1, 3, 7] ends with lo = 2 and returns -3.
    return lo.inv()
}

fun binarySearchInt(a: IntArray, size: Int, value: Int): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
        val mid = (lo + hi).ushr(1)
        val midVal = a[mid]
        if (midVal < value) {
            lo = mid + 1
        } else if (midVal > value) {
            hi = mid - 1
        } else {
            return mid
        }
    }
    return lo.inv()
}

fun equal(a: Any?, b: Any?): Boolean {
    return a == b
}
