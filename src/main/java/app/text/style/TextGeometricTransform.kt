/*
 * Holds a horizontal scale and skew for text, with equality and hash based on both fields. Default
 * holds the parameter defaults of 1 and 0.
 */
package app.text.style

class TextGeometricTransform(val scaleX: Float = 1.0f, val skewX: Float = 0.0f) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextGeometricTransform) return false
        return scaleX == other.scaleX && skewX == other.skewX
    }

    /**
     * Mixes the same two fields that equals compares, so equal instances always hash alike.
     */
    override fun hashCode(): Int = scaleX.hashCode() * 31 + skewX.hashCode()

    override fun toString(): String = "TextGeometricTransform(scaleX=$scaleX, skewX=$skewX)"

    companion object {
        val Default = TextGeometricTransform()
    }
}
