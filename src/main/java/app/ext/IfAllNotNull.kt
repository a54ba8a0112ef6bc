/*
 * Null guards that run a block with smart-cast values only when every input is non-null.
 */
package app.ext

/**
 * A null result means either a null input or a null block result, and the caller cannot tell
 * which.
 */
inline fun <A, B, C, R> ifAllNotNull3(first: A?, second: B?, third: C?, block: (A, B, C) -> R): R? =
    if (first != null && second != null && third != null) block(first, second, third) else null

/** Runs [block] with the five values when none of them is null. */
inline fun <A : Any, B : Any, C : Any, D : Any, E : Any> ifAllNotNull(a: A?, b: B?, c: C?, d: D?, e: E?, block: (A, B, C, D, E) -> Unit) {
    if (a != null && b != null && c != null && d != null && e != null) block(a, b, c, d, e)
}
