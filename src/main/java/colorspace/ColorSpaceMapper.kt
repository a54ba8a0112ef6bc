/*
 * Translates between the app's color-space model and android.graphics.ColorSpace in both
 * directions. toColorSpace maps each of the sixteen standard app instances to the matching Android
 * named space. It builds an Android Rgb space for any other RgbColorSpace and falls back to sRGB
 * for everything else. fromColorSpace reverses this by comparing the Android id with each Named
 * enum ordinal, then wraps unnamed Rgb spaces in a new RgbColorSpace. The private transfer helpers
 * let that wrapped app space delegate its curves back to the Android space it came from.
 */
package colorspace

import app.color.AppColorSpace
import app.color.RgbColorSpace
import app.color.StandardColorSpaces
import app.color.TransferParams
import app.color.WhitePoint

/**
 * Holds no state, so both conversions depend only on their argument and on Android's lookups.
 */
object ColorSpaceMapper {
    // Converts the app-defined color space to an Android graphics ColorSpace.
    fun toColorSpace(colorSpace: AppColorSpace): android.graphics.ColorSpace {
        // The when compares colorSpace with each standard constant by equality, top to bottom, so
        // a standard space resolves to Android's shared named instance before the is RgbColorSpace
        // branch can rebuild it. Moving that branch higher would change this, and any app space
        // that is neither a standard one nor an RgbColorSpace ends up as sRGB.
        return when (colorSpace) {
            StandardColorSpaces.srgb -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.SRGB)
            
            StandardColorSpaces.aces -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.ACES)
            
            StandardColorSpaces.acescg -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.ACESCG)
            
            StandardColorSpaces.adobeRgb -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.ADOBE_RGB)
            
            StandardColorSpaces.bt2020 -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.BT2020)
            
            StandardColorSpaces.bt709 -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.BT709)
            
            StandardColorSpaces.cieLab -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.CIE_LAB)
            
            StandardColorSpaces.cieXyz -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.CIE_XYZ)
            
            StandardColorSpaces.dciP3 -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.DCI_P3)
            
            StandardColorSpaces.displayP3 -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.DISPLAY_P3)
            
            StandardColorSpaces.extendedSrgb -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.EXTENDED_SRGB)
            
            StandardColorSpaces.linearExtendedSrgb -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.LINEAR_EXTENDED_SRGB)
            
            StandardColorSpaces.linearSrgb -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.LINEAR_SRGB)
            
            StandardColorSpaces.ntsc1953 -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.NTSC_1953)
            
            StandardColorSpaces.proPhotoRgb -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.PRO_PHOTO_RGB)
            
            // SMPTE_C is the last named match; any app space not equal to one of these constants
            // reaches the type check below.
            StandardColorSpaces.smpteC -> 
                android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.SMPTE_C)
            
            is RgbColorSpace -> {
                // The white point's raw value array is passed unchanged as Android's white point
                // argument.
                val wp = colorSpace.whitePoint.values
                val tp = colorSpace.transferParams
                
                // Uses the transfer parameters when the color space has them
                if (tp != null) {
                    android.graphics.ColorSpace.Rgb(
                        colorSpace.name,
                        colorSpace.primaries,
                        wp,
                        android.graphics.ColorSpace.Rgb.TransferParameters(
                            tp.a.toDouble(),
                            tp.b.toDouble(),
                            tp.c.toDouble(),
                            tp.d.toDouble(),
                            tp.e.toDouble(),
                            tp.f.toDouble(),
                            tp.g.toDouble()
                        )
                    )
                } else {
                    // Fallback constructor without TransferParameters
                    val oetf = colorSpace.oetf
                    // Both functions are copied to locals so the DoubleUnaryOperator wrappers
                    // capture them directly, because Android's constructor takes
                    // java.util.function operators rather than Kotlin function types.
                    val eotf = colorSpace.eotf
                    // Min and max come from component 0 only, so this constructor gets a single
                    // range that Android applies to every channel.
                    android.graphics.ColorSpace.Rgb(
                        colorSpace.name,
                        colorSpace.primaries,
                        wp,
                        java.util.function.DoubleUnaryOperator { d -> oetf(d) },
                        java.util.function.DoubleUnaryOperator { d -> eotf(d) },
                        colorSpace.minValue(0),
                        colorSpace.maxValue(0)
                    )
                }
            }
            
            else -> android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.SRGB)
        }
    }

    // Converts an Android graphics ColorSpace back to the app-defined color space.
    fun fromColorSpace(space: android.graphics.ColorSpace): AppColorSpace {
        // For Android named spaces the id equals the Named enum ordinal, so
        // ColorSpace.get(Named.DISPLAY_P3) has id DISPLAY_P3.ordinal and returns displayP3 below.
        val id = space.id
        
        // Named color spaces are matched by their id
        return when {
            // The checks run in order and the first hit returns the shared standard app instance
            // rather than a new object.
            id == android.graphics.ColorSpace.Named.SRGB.ordinal -> StandardColorSpaces.srgb
            id == android.graphics.ColorSpace.Named.ACES.ordinal -> StandardColorSpaces.aces
            id == android.graphics.ColorSpace.Named.ACESCG.ordinal -> StandardColorSpaces.acescg
            id == android.graphics.ColorSpace.Named.ADOBE_RGB.ordinal -> StandardColorSpaces.adobeRgb
            id == android.graphics.ColorSpace.Named.BT2020.ordinal -> StandardColorSpaces.bt2020
            id == android.graphics.ColorSpace.Named.BT709.ordinal -> StandardColorSpaces.bt709
            id == android.graphics.ColorSpace.Named.CIE_LAB.ordinal -> StandardColorSpaces.cieLab
            id == android.graphics.ColorSpace.Named.CIE_XYZ.ordinal -> StandardColorSpaces.cieXyz
            id == android.graphics.ColorSpace.Named.DCI_P3.ordinal -> StandardColorSpaces.dciP3
            id == android.graphics.ColorSpace.Named.DISPLAY_P3.ordinal -> StandardColorSpaces.displayP3
            id == android.graphics.ColorSpace.Named.EXTENDED_SRGB.ordinal -> StandardColorSpaces.extendedSrgb
            id == android.graphics.ColorSpace.Named.LINEAR_EXTENDED_SRGB.ordinal -> StandardColorSpaces.linearExtendedSrgb
            id == android.graphics.ColorSpace.Named.LINEAR_SRGB.ordinal -> StandardColorSpaces.linearSrgb
            id == android.graphics.ColorSpace.Named.NTSC_1953.ordinal -> StandardColorSpaces.ntsc1953
            id == android.graphics.ColorSpace.Named.PRO_PHOTO_RGB.ordinal -> StandardColorSpaces.proPhotoRgb
            id == android.graphics.ColorSpace.Named.SMPTE_C.ordinal -> StandardColorSpaces.smpteC
            
            // Any Rgb space whose id matches no named ordinal, such as one built by toColorSpace,
            // is wrapped in a fresh RgbColorSpace on every call; nothing is cached.
            space is android.graphics.ColorSpace.Rgb -> {
                val rgb = space
                val tp = rgb.transferParameters
                // The size check chooses between the three-value and two-value WhitePoint
                // constructors, so either array length is accepted.
                val wp = if (rgb.whitePoint.size == 3) {
                    WhitePoint(rgb.whitePoint[0], rgb.whitePoint[1], rgb.whitePoint[2])
                } else {
                    WhitePoint(rgb.whitePoint[0], rgb.whitePoint[1])
                }
                
                // The transfer lambdas go through applyOetf and applyEotf to the Android space
                // itself, so the result keeps a reference to it. The range again comes from
                // component 0, and the Android id is passed through. TransferParams is built with
                // g first and then a to f, but only when Android exposes parametric coefficients;
                // otherwise it is null.
                RgbColorSpace(
                    rgb.name,
                    rgb.primaries,
                    wp,
                    rgb.transform,
                    { v -> ColorSpaceMapper.applyOetf(space, v) },
                    { v -> ColorSpaceMapper.applyEotf(space, v) },
                    space.getMinValue(0),
                    space.getMaxValue(0),
                    if (tp != null) TransferParams(tp.g, tp.a, tp.b, tp.c, tp.d, tp.e, tp.f) else null,
                    rgb.id
                )
            }
            
            else -> StandardColorSpaces.srgb
        }
    }
    
    // Applies the transfer functions of an RGB color space
    private fun applyOetf(space: android.graphics.ColorSpace, v: Double): Double {
        // The cast succeeds for the lambdas built in fromColorSpace because they are created only
        // inside the Rgb branch; a non-Rgb argument would throw ClassCastException.
        return (space as android.graphics.ColorSpace.Rgb).oetf.applyAsDouble(v)
    }

    /**
     * Same cast as applyOetf, delegating to the Android space's EOTF instead.
     */
    private fun applyEotf(space: android.graphics.ColorSpace, v: Double): Double {
        return (space as android.graphics.ColorSpace.Rgb).eotf.applyAsDouble(v)
    }
}
