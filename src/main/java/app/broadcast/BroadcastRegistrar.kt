/*
 * Maps groups of app, billing and cloud broadcast actions onto a caller-supplied
 * BroadcastReceiver, one IntentFilter per action, and also sends and unregisters such broadcasts.
 * Almost every register method goes through the private registerReceiver wrapper to
 * context.registerReceiverCompat, passing a sticky flag; registerPurchaseReceiver alone uses the
 * in-process LocalBroadcastManager. One receiver may be passed to several methods, and
 * unregisterReceiver then removes it from both the context and the local manager. Some actions
 * appear in more than one group, such as commsErrorAction in the billing, alarm and network
 * groups.
 */
package app.broadcast

import android.app.AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_BATTERY_CHANGED
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.extensions.registerReceiverCompat
import app.util.SafeRunner
import cloud.CloudIntentKeys
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.broadcasts.IonBroadcastMap

/**
 * Keeps no record of which receivers it registered, so callers must pass the same receiver object
 * to unregisterReceiver.
 */
class BroadcastRegistrar(
    private val context: Context,
    private val ionBroadcasts: IonBroadcastMap,
    private val billingBroadcasts: BillingBroadcastMap,
    private val cloudBroadcasts: CloudIntentKeys,
    private val localBroadcastManager: LocalBroadcastManager
) {
    /**
     * Registers for the billing-updated action only, with sticky left at its false default.
     */
    fun registerCommonReceiver(receiver: BroadcastReceiver) {
        registerReceiver(receiver, IntentFilter(billingBroadcasts.billingUpdatedAction))
    }

    /**
     * Only calls that pass sticky = true ask registerReceiverCompat for it.
     */
    private fun registerReceiver(
        receiver: BroadcastReceiver,
        filter: IntentFilter,
        sticky: Boolean = false
    ) =
        context.registerReceiverCompat(receiver, filter, sticky)

    /**
     * Registering the same receiver repeatedly adds each filter to it, so after these twelve calls
     * it hears all twelve cloud actions, and one unregisterReceiver drops them all.
     */
    fun registerIonReceiver(receiver: BroadcastReceiver) {
        registerReceiver(
            receiver,
            IntentFilter(cloudBroadcasts.batteryStateChanged),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(cloudBroadcasts.batteryStateRemoved),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(cloudBroadcasts.deviceInfoChanged),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(cloudBroadcasts.deviceInfoRemoved),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(cloudBroadcasts.batteryLogChanged),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(cloudBroadcasts.batteryLogRemoved),
            sticky = true
        )
        registerReceiver(receiver, IntentFilter(cloudBroadcasts.syncCompleted), sticky = true)
        registerReceiver(receiver, IntentFilter(cloudBroadcasts.signedOut), sticky = true)
        registerReceiver(receiver, IntentFilter(cloudBroadcasts.request), sticky = true)
        registerReceiver(receiver, IntentFilter(cloudBroadcasts.requestFulfilled), sticky = true)
        registerReceiver(receiver, IntentFilter(cloudBroadcasts.monitorConfigChanged), sticky = true)
        registerReceiver(receiver, IntentFilter(cloudBroadcasts.locationChanged), sticky = true)
    }

    /**
     * configUpdateFailedAction and commsErrorAction are also registered by
     * registerNetworkReceiver.
     */
    fun registerBillingReceiver(receiver: BroadcastReceiver) {
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.configUpdatedAction),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.configAcknowledgedAction),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.configUpdateFailedAction),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.commsErrorAction),
            sticky = true
        )
    }

    fun registerAlarmReceiver(receiver: BroadcastReceiver) {
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.deviceAddedAction),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.deviceBatteryStateAction),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.commsErrorAction),
            sticky = true
        )
    }

    fun registerSyncReceiver(receiver: BroadcastReceiver) {
        registerReceiver(receiver, IntentFilter(ionBroadcasts.deviceNameChangedAction))
    }

    /**
     * This is a platform action the system sends about the app's exact-alarm permission state,
     * unlike the app-defined actions elsewhere in this class.
     */
    fun registerExactAlarmReceiver(receiver: BroadcastReceiver) {
        registerReceiver(
            receiver,
            IntentFilter(ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED),
            sticky = true
        )
    }

    fun registerScheduleReceiver(receiver: BroadcastReceiver) {
        registerReceiver(receiver, IntentFilter(ionBroadcasts.localDeviceInfoChangedAction))
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky system broadcast, so the receiver gets the last battery
     * status as soon as it registers, not only on the next change.
     */
    fun registerBatteryReceiver(receiver: BroadcastReceiver) {
        registerReceiver(receiver, IntentFilter(ACTION_BATTERY_CHANGED), sticky = true)
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.monitorIntervalAction),
            sticky = true
        )
    }

    /**
     * widgetAddedAction is the only one of these six actions registered without sticky.
     */
    fun registerStateReceiver(receiver: BroadcastReceiver) {
        registerReceiver(receiver, IntentFilter(ionBroadcasts.widgetAddedAction))
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.widgetUpdateLocalDeviceStateAction),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.widgetUpdateLocalDeviceLogAction),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.widgetDeviceNotRecognisedAction),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.widgetAwaitingCloudRequestAction),
            sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.widgetAwaitingCloudLogAction),
            sticky = true
        )
    }

    fun registerNetworkReceiver(receiver: BroadcastReceiver) {
        registerReceiver(
            receiver, IntentFilter(ionBroadcasts.logUpdatedAction), sticky = true
        )
        registerReceiver(
            receiver,
            IntentFilter(ionBroadcasts.configUpdateFailedAction),
            sticky = true
        )
        registerReceiver(
            receiver, IntentFilter(ionBroadcasts.commsErrorAction), sticky = true
        )
    }

    fun registerTimeReceiver(receiver: BroadcastReceiver) {
        registerReceiver(receiver, IntentFilter(ionBroadcasts.stopRcmAction))
    }

    fun registerDateReceiver(receiver: BroadcastReceiver) {
        registerReceiver(receiver, IntentFilter(ionBroadcasts.stopRimAction))
    }

    /**
     * These registrations only see intents sent through this same LocalBroadcastManager.
     * sendAction uses context.sendBroadcast, so it does not reach them.
     */
    fun registerPurchaseReceiver(receiver: BroadcastReceiver) {
        localBroadcastManager.registerReceiver(
            receiver, IntentFilter(ionBroadcasts.serviceStartedAction)
        )
        localBroadcastManager.registerReceiver(
            receiver, IntentFilter(ionBroadcasts.serviceStoppedAction)
        )
    }

    /**
     * The theme trial ending and purchase changes, which the settings list redraws on.
     */
    fun registerAuthReceiver(receiver: BroadcastReceiver) {
        registerReceiver(receiver, IntentFilter(ionBroadcasts.themeTrialEndedAction))
        registerReceiver(receiver, IntentFilter(billingBroadcasts.purchasesUpdatedAction))
    }

    /**
     * Does the same as registerAuthReceiver, but without the purchase-update action.
     */
    fun registerUpdateReceiver(receiver: BroadcastReceiver) {
        registerReceiver(receiver, IntentFilter(ionBroadcasts.themeTrialEndedAction))
    }

    /**
     * The intent carries only an action, with no extras and no component or package. It goes
     * through the context, not the local manager.
     */
    fun sendAction(action: String) = context.sendBroadcast(Intent(action))

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver it never
     * registered, such as one registered only through registerPurchaseReceiver. Each of the two
     * calls runs in its own SafeRunner.runSafely block, and the context side is tried first.
     */
    fun unregisterReceiver(receiver: BroadcastReceiver) {
        SafeRunner.runSafely { context.unregisterReceiver(receiver) }
        SafeRunner.runSafely { localBroadcastManager.unregisterReceiver(receiver) }
    }

    /**
     * Delegates directly to unregisterReceiver, with the same behaviour.
     */
    fun unregisterReceiver3(receiver: BroadcastReceiver) = unregisterReceiver(receiver)
}
