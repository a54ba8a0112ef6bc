/*
 * Governs specs that need an unmetered network and holds them back while the network is
 * disconnected or metered, under the shared network id 7.
 */
package app.constraints

import androidx.work.impl.constraints.NetworkState
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkSpec
import android.os.Build
import androidx.work.NetworkType

internal class NetworkUnmeteredController constructor(
    tracker: ConstraintTracker<NetworkState>
) : ConstraintController<NetworkState>(tracker) {
    override val constraintId: Int = 7

    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean {
        val currentRequiredNetworkRequest = workSpec.constraints.requiredNetworkType
        // TEMPORARILY_UNMETERED counts only on API level R and above; below that such specs don't
        // match, so isConstrained returns false for them.
        return (currentRequiredNetworkRequest == NetworkType.UNMETERED ||
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) &&
                        currentRequiredNetworkRequest == NetworkType.TEMPORARILY_UNMETERED))
    }

    override fun isConstraintMet(value: NetworkState): Boolean =
        !value.isConnected || value.isMetered
}
