/*
 * Mutable integer box whose toString shows its value and hexadecimal hash code.
 */
package R

class IntRef(
    var value: Int = 0
) {
    override fun toString(): String {
        return "IntRef(element = $value)@" + hashCode().toString(16)
    }
}
