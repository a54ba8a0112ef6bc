package app.layout

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import app.layout2.NodeCoordinator

/**
 * Bounds of this layout in its parent's coordinates, or its own size when it has no parent.
 */
fun LayoutCoordinates.boundingBox(): Rect {
    // With no parent there is nothing to map into, so the box sits at the origin and spans the
    // layout's own size.
    val coordinates = parentLayoutCoordinates
    if (coordinates != null) {
        return coordinates.localBoundingBoxOf(this)
    }
    return Rect(0f, 0f, size.width.toFloat(), size.height.toFloat())
}

/**
 * Bounds of this layout in the coordinates of its root.
 */
fun LayoutCoordinates.boundingBoxOf(): Rect {
    // Unlike boundingBox, this maps straight to the root, skipping every layer in between.
    return findRoot(this).localBoundingBoxOf(this)
}

/**
 * Bounds of this layout in window coordinates, clipped to the size of the root.
 */
fun LayoutCoordinates.boundsTransformed(): Rect {
    val root = findRoot(this)

    val rect = boundingBoxOf()
    // Each corner is clamped into the root's size before any window mapping, so parts outside the
    // root are cut off. For example, a left of -20 becomes 0.
    val p0 = Offset(rect.left.coerceIn(0f, root.size.width.toFloat()),
        rect.top.coerceIn(0f, root.size.height.toFloat()))
    val p1 = Offset(rect.right.coerceIn(0f,root.size.width.toFloat()),
        rect.top.coerceIn(0f, root.size.height.toFloat()))
    val p2 = Offset(rect.right.coerceIn(0f,root.size.width.toFloat()),
        rect.bottom.coerceIn(0f, root.size.height.toFloat()))
    val p3 = Offset(rect.left.coerceIn(0f,root.size.width.toFloat()),
        rect.bottom.coerceIn(0f, root.size.height.toFloat()))

    // If clamping collapses the width or height to zero, the layout lies wholly outside the root
    // and an empty rect is returned.
    if ((p0.x == p1.x) || (p0.y == p2.y))
        return Rect.Zero
    val newp0 = root.localToWindow(p0)
    val newp1 = root.localToWindow(p1)
    val newp2 = root.localToWindow(p2)
    val newp3 = root.localToWindow(p3)
    // The mapping to the window may rotate or flip the corners, so the result is the min/max box
    // around all four mapped points.
    val left = minOf(newp0.x, newp1.x, newp3.x, newp2.x)
    val top = minOf(newp0.y, newp1.y, newp3.y, newp2.y)
    val right = maxOf(newp0.x, newp1.x, newp3.x, newp2.x)
    val bottom = maxOf(newp0.y, newp1.y, newp3.y, newp2.y)
    return Rect(left, top, right, bottom)
}

/**
 * Returns the topmost ancestor of [coordinates]. When that ancestor is a node coordinator,
 * its outermost wrapper is returned instead.
 */
fun findRoot(coordinates: LayoutCoordinates): LayoutCoordinates {
    var rootCoordinates = coordinates
    var parentCoordinates = coordinates.parentLayoutCoordinates
    // Walk up parent links until none remains; the last one reached is the topmost ancestor.
    while (parentCoordinates != null) {
        rootCoordinates = parentCoordinates
        parentCoordinates = parentCoordinates.parentLayoutCoordinates
    }
    if (rootCoordinates is NodeCoordinator) {
        // Follow the wrapping coordinators out to the last one.
        var root = rootCoordinates as NodeCoordinator
        // Stops at the first coordinator whose wrappedBy is null.
        while (true) {
            val parent = root.wrappedBy
            if (parent == null) {
                rootCoordinates = root
                break
            }
            root = parent
        }
    }
    return rootCoordinates
}

/**
 * The position of this layout's origin in root coordinates.
 */
fun LayoutCoordinates.positionInRoot(): Offset = localToRoot(Offset.Zero)

/**
 * The position of this layout's origin in window coordinates.
 */
fun LayoutCoordinates.positionInParent(): Offset = localToWindow(Offset.Zero)
