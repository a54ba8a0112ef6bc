/*
 * Dispatches received ion broadcasts to optional listener callbacks, chosen by the intent action.
 * Listeners come from the constructor; actionListener and scheduleListener are var and can be
 * replaced later. Most branches read the device id extra and call a listener only when both the id
 * and the listener are non-null. Actions not listed in the when are ignored.
 */
package app.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_BATTERY_CHANGED
import app.ext.ifBothNotNull
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import battery.BatteryState

class CommandReceiver(
    private val broadcasts: IonBroadcastMap,
    scheduleListener: ScheduleListener? = null,
    actionListener: ActionListener? = null,
    stateListener: StateListener? = null,
    alarmListener: AlarmListener? = null,
    configListener: ConfigListener? = null,
    reconnectListener: ReconnectListener? = null,
    syncListener: SyncListener? = null
) : BroadcastReceiver() {

    /**
     * Every listener type here extends this one, which lets the comms-error branch treat either an
     * ActionListener or a StateListener as a StringListener.
     */
    interface StringListener {
        fun onStringEvent(value: String)
    }

    interface ActionListener : StringListener {
        fun onAddDevice(deviceId: String)
        fun onRemoveDevice(deviceId: String)
        fun onUpdateDevice(deviceId: String)
    }

    interface StateListener : StringListener {
        fun onStateChanged(deviceId: String, state: BatteryState)
        fun onStateRemoved(deviceId: String)
    }

    interface ScheduleListener : StringListener

    interface SyncListener : StringListener {
        fun onSync()
    }

    interface ReconnectListener : StringListener {
        fun onReconnect()
    }

    interface ConfigListener : StringListener

    interface AlarmListener : StringListener

    /**
     * Each of these two is reached by one action only: sync by stop-rcm, reconnect by stop-rim.
     */
    private val reconnectListener = reconnectListener
    private val syncListener = syncListener
    /**
     * Replacing actionListener also moves comms errors: the state listener gets them only while
     * this is null.
     */
    var actionListener = actionListener
    val stateListener = stateListener

    var scheduleListener = scheduleListener

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            broadcasts.logUpdatedAction -> intent.getStringExtra(broadcasts.deviceIdKey)
            broadcasts.logUpdateFailedAction -> intent.getStringExtra(broadcasts.deviceIdKey)
            broadcasts.configUpdatedAction -> intent.getStringExtra(broadcasts.deviceIdKey)
                ?.let { actionListener?.onRemoveDevice(it) }

            broadcasts.configAcknowledgedAction -> intent.getStringExtra(broadcasts.deviceIdKey)
                ?.let { actionListener?.onUpdateDevice(it) }

            broadcasts.configUpdateFailedAction -> intent.getStringExtra(broadcasts.deviceIdKey)
                ?.let { actionListener?.onAddDevice(it) }

            broadcasts.deviceAddedAction -> intent.getStringExtra(broadcasts.deviceIdKey)
                ?.let { stateListener?.onStateRemoved(it) }

            // The lambda casts the serializable extra to BatteryState, so an extra of any other
            // type throws ClassCastException inside onReceive.
            broadcasts.deviceBatteryStateAction -> ifBothNotNull(
                intent.getStringExtra(broadcasts.deviceIdKey),
                intent.getSerializableExtra(broadcasts.batteryStateKey)
            ) { id, state -> stateListener?.onStateChanged(id, state as BatteryState) }

            // Comms errors go to the action listener, or to the state listener when there is none
            broadcasts.commsErrorAction -> intent.getStringExtra(broadcasts.deviceIdKey)
                ?.let { (actionListener ?: stateListener)?.onStringEvent(it) }

            // Both actions are matched here and produce no callback.
            ACTION_BATTERY_CHANGED, broadcasts.monitorIntervalAction -> {}
            broadcasts.stopRcmAction -> syncListener?.onSync()
            broadcasts.stopRimAction -> reconnectListener?.onReconnect()
        }
    }
}
