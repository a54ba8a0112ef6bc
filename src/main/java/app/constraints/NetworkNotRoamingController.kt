/*
 * Governs specs that ask for NetworkType.NOT_ROAMING, under the shared network id 7.
 */
package app.constraints

import androidx.work.impl.constraints.NetworkState
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkSpec
import androidx.work.Logger
import androidx.work.NetworkType

internal class NetworkNotRoamingController constructor(
    tracker: ConstraintTracker<NetworkState>
) : ConstraintController<NetworkState>(tracker) {
    override val constraintId: Int = 7

    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean =
        workSpec.constraints.requiredNetworkType == NetworkType.NOT_ROAMING

    /**
     * Blocks when disconnected or when the state reports roaming; a connected state with
     * isNotRoaming true gives false, so the work may run.
     */
    override fun isConstraintMet(value: NetworkState): Boolean =
        !value.isConnected || !value.isNotRoaming

    companion object {
        private val TAG: String = Logger.tagWithPrefix("NetworkNotRoamingCtrlr")
    }
}
