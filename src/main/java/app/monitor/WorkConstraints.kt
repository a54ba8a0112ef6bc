/*
 * Holds two WorkManager constraint sets, each built lazily on first use, with no network, battery,
 * charging, idle or storage requirement.
 */
package app.monitor

import androidx.work.Constraints
import androidx.work.NetworkType

internal object WorkConstraints {

    val constraints: Constraints by lazy {
        Constraints
            .Builder()
            .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
            .setRequiresBatteryNotLow(false)
            .setRequiresCharging(false)
            .setRequiresDeviceIdle(false)
            .setRequiresStorageNotLow(false)
            .build()
    }

    /**
     * Built exactly like constraints, so work using either set runs under the same conditions.
     */
    val backupConstraints: Constraints by lazy {
        Constraints
            .Builder()
            .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
            .setRequiresBatteryNotLow(false)
            .setRequiresCharging(false)
            .setRequiresDeviceIdle(false)
            .setRequiresStorageNotLow(false)
            .build()
    }
}
