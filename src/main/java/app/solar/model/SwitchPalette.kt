/*
 * Groups four Int values that Palette carries as its switch field.
 */
package app.solar.model

data class SwitchPalette(
    val thumbActive: Int,
    val thumbInactive: Int,
    val track: Int,
    val disabled: Int
)
