package app.functional

/**
 * A function that takes three arguments and returns a result.
 *
 * @param P1 the type of the first argument
 * @param P2 the type of the second argument
 * @param P3 the type of the third argument
 * @param R the type of the return value
 */
interface Function3<in P1, in P2, in P3, out R> : kotlin.Function<R> {
    /**
     * Invokes this function with the specified arguments.
     */
    operator fun invoke(arg1: P1, arg2: P2, arg3: P3): R
}
