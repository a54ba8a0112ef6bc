package app.layout

import app.unit.LayoutDirection

/**
 * Read-only view of a layout's coordinates, direction and attached state.
 */
interface LayoutScope {
    val coordinates: LayoutCoordinates
    val layoutDirection: LayoutDirection
    val isAttached : Boolean
}
