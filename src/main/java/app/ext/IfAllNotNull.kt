package app.ext

inline fun <A, B, C, R> ifAllNotNull3(first: A?, second: B?, third: C?, block: (A, B, C) -> R): R? =
    if (first != null && second != null && third != null) block(first, second, third) else null
