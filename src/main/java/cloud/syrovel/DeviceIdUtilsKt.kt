package cloud.syrovel

// Part of the id before the first colon, or the whole id if it has none.
fun String.beforeColon(): String {
    // Splits at the first colon only: "a:b:c" gives "a".
    if (this.contains(":")) {
        val idx = this.indexOf(":")
        return this.substring(0, idx)
    }
    return this
}

// Part of the id after the first colon, or null if it has none.
fun String.afterColon(): String? {
    var result: String? = null
    if (this.contains(":")) {
        val idx = this.indexOf(":")
        // Everything after the first colon: "a:b:c" gives "b:c", and "a:" gives "".
        result = this.substring(idx + 1, this.length)
    }
    return result
}
