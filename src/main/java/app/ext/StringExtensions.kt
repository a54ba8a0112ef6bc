package app.ext

fun take(value: String, maxLength: Int): String = value.take(maxLength)

fun camelToSnakeCase(value: String): String =
    value.replace(Regex("(?<=[a-z0-9])([A-Z])"), "_$1").lowercase()
