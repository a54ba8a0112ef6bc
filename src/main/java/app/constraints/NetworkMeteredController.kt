/*
 * Governs specs that ask for NetworkType.METERED, under the shared network id 7.
 */
package app.constraints

import androidx.work.impl.constraints.NetworkState
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkSpec
import androidx.work.Logger
import androidx.work.NetworkType

internal class NetworkMeteredController constructor(
    tracker: ConstraintTracker<NetworkState>
) : ConstraintController<NetworkState>(tracker) {
    override val constraintId: Int = 7

    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean =
        workSpec.constraints.requiredNetworkType == NetworkType.METERED

    /**
     * True, meaning blocked, when disconnected or on an unmetered network; only a connected
     * metered network gives false and lets the work run.
     */
    override fun isConstraintMet(value: NetworkState): Boolean =
        !value.isConnected || !value.isMetered

    companion object {
        private val TAG: String = Logger.tagWithPrefix("NetworkMeteredCtrlr")
    }
}
