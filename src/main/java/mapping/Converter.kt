package mapping

/** A one-value mapping step of the Rx chains (map, flatMap). */
typealias Converter<T, R> = io.reactivex.rxjava3.functions.Function<T, R>
