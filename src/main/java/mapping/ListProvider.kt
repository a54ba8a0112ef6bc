package mapping

/** A two-value combining step of the Rx chains (zip). */
typealias ListProvider<T1, T2, R> = io.reactivex.rxjava3.functions.BiFunction<T1, T2, R>
