/*
 * Applies to specs that need NetworkType.CONNECTED and holds them back unless the network is both
 * connected and validated, under the id 7 that all network controllers share.
 */
package app.constraints

import androidx.work.impl.constraints.NetworkState
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkSpec
import androidx.work.NetworkType

internal class NetworkConnectedController constructor(
    tracker: ConstraintTracker<NetworkState>
) : ConstraintController<NetworkState>(tracker) {
    override val constraintId: Int = 7

    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean =
        workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED

    /**
     * A network that is connected but unvalidated gives true, so the work waits.
     */
    override fun isConstraintMet(value: NetworkState): Boolean =
        !value.isConnected || !value.isValidated
}
