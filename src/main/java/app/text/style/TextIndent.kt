package app.text.style

import J0.v_2
import J0.w_2

class TextIndent(
    val firstLine: Long = w_2.f(0),
    val restLine: Long = w_2.f(0)
) {

    /**
     * Both fields are compared through v_2.e, and hashCode uses v_2.i on those same fields, so
     * equal indents hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextIndent) return false
        if (!v_2.e(firstLine, other.firstLine)) return false
        if (!v_2.e(restLine, other.restLine)) return false
        return true
    }

    override fun hashCode(): Int = v_2.i(firstLine) * 31 + v_2.i(restLine)

    override fun toString(): String =
        "TextIndent(firstLine=${v_2.j(firstLine)}, restLine=${v_2.j(restLine)})"

    companion object {
        val Default = TextIndent(w_2.f(0), w_2.f(0))
    }
}
