/*
 * Models each outcome of a cloud read as one subtype, so callers can use an exhaustive when over
 * NotFound and the loaded cases. Each case carries exactly the record or list that kind of read
 * returns. NotFound carries nothing and is a single shared object.
 */
package app.cloud.result

import app.sync.model.RemoteSummaryRecordReference
import app.sync.model.SecureBatteryLog
import app.sync.model.SecureBatteryState
import app.sync.model.SecureDeviceInfo
import app.sync.model.SecureMonitorConfig
import app.sync.model.SecureRequest
import app.sync.model.SecureSummaryRecord

/** What one read from the cloud store found. */
sealed class CloudReadResult {
    /**
     * A singleton, so it is matched with is or compared by identity.
     */
    object NotFound : CloudReadResult()
    data class LoadedBatteryState(val state: SecureBatteryState) : CloudReadResult()
    data class LoadedBatteryLog(val value: SecureBatteryLog) : CloudReadResult()
    data class LoadedDeviceInfo(val deviceInfo: SecureDeviceInfo) : CloudReadResult()
    data class LoadedDeviceStates(val items: List<DeviceStateSummary>) : CloudReadResult()
    data class LoadedDevices(val devices: List<DeviceSummary>) : CloudReadResult()
    /**
     * Success is the case that carries a SecureMonitorConfig.
     */
    data class Success(val value: SecureMonitorConfig) : CloudReadResult()
    data class RequestFound(val value: SecureRequest) : CloudReadResult()
    data class RequestList(val items: List<RequestSummary>) : CloudReadResult()
    data class SummaryFound(val summary: SecureSummaryRecord) : CloudReadResult()
    data class SummaryList(val items: List<RemoteSummaryRecordReference>) : CloudReadResult()
}
