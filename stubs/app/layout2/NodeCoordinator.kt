// Stand-in for Compose UI's internal NodeCoordinator (androidx.compose.ui.node): layout coordinates
// that a wrapping coordinator may hold.
package app.layout2

import androidx.compose.ui.layout.LayoutCoordinates

internal abstract class NodeCoordinator : LayoutCoordinates {
    abstract val wrappedBy: NodeCoordinator?
}
