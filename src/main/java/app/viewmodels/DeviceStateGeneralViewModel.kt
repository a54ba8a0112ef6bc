/*
 * Exposes one device's battery state to the UI as a shared flow that replays the last value, fed
 * from the combined repository. Starting the listeners requests that device's state. It then
 * collects the repository's map of battery states on the IO dispatcher and emits the device's
 * state, or null, for each map update. Stopping releases the repository. Several alias members
 * forward to the same start, stop, name and flow members.
 */
package app.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import battery.BatteryState
import app.battery5.DeviceNameRegistry
import app.core.AppLog
import app.devicedata.CombinedDeviceDataRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class DeviceStateGeneralViewModel(private val deviceNameRegistry: DeviceNameRegistry,
    private val deviceDataRepository: CombinedDeviceDataRepository) : ViewModel() {

    /**
     * With replay = 1, a collector that subscribes late still receives the most recent emission,
     * including a null.
     */
    private val deviceStateFlow = MutableSharedFlow<BatteryState?>(replay = 1)
    private val deviceStateReadOnly = deviceStateFlow.asSharedFlow()

    fun getDeviceName(deviceId: String): String {
        return deviceNameRegistry.getAlias(deviceId)
    }

    fun getDeviceState(): SharedFlow<BatteryState?> {
        return deviceStateReadOnly
    }

    fun startDeviceStateListeners(deviceId: String) {
        AppLog.logViewModel("VM: startDeviceStateListeners($deviceId)")

        deviceDataRepository.requestDeviceBatteryState(deviceId)
        viewModelScope.launch(Dispatchers.IO) {
            // collectLatest cancels the handling of an older map if a newer one arrives before its
            // emit finishes. The collection keeps running until viewModelScope is cancelled.
            deviceDataRepository.batteryStatesFlow.collectLatest { batteryStates ->
                AppLog.logDeviceState("VM: Device $deviceId state changed: $batteryStates")
                // Emit the device's battery data, or null when no data is available for it
                if (batteryStates[deviceId] is CombinedDeviceDataRepository.BatteryState.Data) {
                    val batteryState = batteryStates[deviceId] as CombinedDeviceDataRepository.BatteryState.Data
                    deviceStateFlow.emit(batteryState.state)
                } else {
                    deviceStateFlow.emit(null)
                }
            }
        }
    }

    fun stopDeviceStateListeners(deviceId: String) {
        deviceDataRepository.release()
    }

    /**
     * The property getter would otherwise compile to getDeviceState, which clashes with the
     * getDeviceState() function. JvmName moves the getter to deviceStateFlow.
     */
    @get:JvmName("deviceStateFlow")
    val deviceState: SharedFlow<BatteryState?> get() = getDeviceState()

    fun deviceName(deviceId: String) = getDeviceName(deviceId)

    fun registerReceiver(deviceId: String) = startDeviceStateListeners(deviceId)

    fun unregisterReceiver(deviceId: String) = stopDeviceStateListeners(deviceId)

    fun startListening(deviceId: String) = startDeviceStateListeners(deviceId)

    fun stopListening(deviceId: String) = stopDeviceStateListeners(deviceId)
}
