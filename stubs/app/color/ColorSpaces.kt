// Stand-in for Compose's colour-space model (androidx.compose.ui.graphics.colorspace: ColorSpace,
// Rgb, ColorSpaces, TransferParameters, WhitePoint) with the members ColorSpaceMapper uses; the
// standard spaces carry the ids of the platform's named spaces.
package app.color

open class AppColorSpace(val name: String, val id: Int)

class WhitePoint(vararg val values: Float)

class TransferParams(val g: Double, val a: Double, val b: Double, val c: Double, val d: Double, val e: Double, val f: Double)

class RgbColorSpace(
    name: String,
    val primaries: FloatArray,
    val whitePoint: WhitePoint,
    val transform: FloatArray,
    val oetf: (Double) -> Double,
    val eotf: (Double) -> Double,
    private val min: Float,
    private val max: Float,
    val transferParams: TransferParams?,
    id: Int
) : AppColorSpace(name, id) {
    fun minValue(component: Int): Float = min

    fun maxValue(component: Int): Float = max
}

/**
 * The RGB entries here are bare names and ids, without the primaries, white point and transfer
 * functions that Compose's Rgb spaces carry.
 */
object StandardColorSpaces {
    val srgb = AppColorSpace("sRGB IEC61966-2.1", 0)
    val linearSrgb = AppColorSpace("sRGB IEC61966-2.1 (Linear)", 1)
    val extendedSrgb = AppColorSpace("scRGB-nl IEC 61966-2-2:2003", 2)
    val linearExtendedSrgb = AppColorSpace("scRGB IEC 61966-2-2:2003", 3)
    val bt709 = AppColorSpace("Rec. ITU-R BT.709-5", 4)
    val bt2020 = AppColorSpace("Rec. ITU-R BT.2020-1", 5)
    val dciP3 = AppColorSpace("SMPTE RP 431-2-2007 DCI (P3)", 6)
    val displayP3 = AppColorSpace("Display P3", 7)
    val ntsc1953 = AppColorSpace("NTSC (1953)", 8)
    val smpteC = AppColorSpace("SMPTE-C RGB", 9)
    val adobeRgb = AppColorSpace("Adobe RGB (1998)", 10)
    val proPhotoRgb = AppColorSpace("ROMM RGB ISO 22028-2:2013", 11)
    val aces = AppColorSpace("SMPTE ST 2065-1:2012 ACES", 12)
    val acescg = AppColorSpace("Academy S-2014-004 ACEScg", 13)
    val cieXyz = AppColorSpace("Generic XYZ", 14)
    val cieLab = AppColorSpace("Generic L*a*b*", 15)
}
