/*
 * Read-only view of a layout's coordinates, direction and attachment state.
 */
package app.layout

import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.layout.LayoutCoordinates

interface LayoutScope {
    val coordinates: LayoutCoordinates
    val layoutDirection: LayoutDirection
    val isAttached : Boolean
}
