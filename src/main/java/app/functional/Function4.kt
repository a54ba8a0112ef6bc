package app.functional

/**
 * A function that takes four arguments and returns a result.
 *
 * @param P1 the type of the first argument
 * @param P2 the type of the second argument
 * @param P3 the type of the third argument
 * @param P4 the type of the fourth argument
 * @param R the type of the return value
 */
interface Function4<in P1, in P2, in P3, in P4, out R> : kotlin.Function<R> {
    /**
     * Invokes this function with the specified arguments.
     */
    operator fun invoke(arg1: P1, arg2: P2, arg3: P3, arg4: P4): R
}
