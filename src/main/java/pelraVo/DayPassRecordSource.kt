/*
 * Wraps a device repository and hands out its full getAllDevices result as purchase records.
 */
package pelraVo

import app.devices.store.DeviceRepository
import billing7.PurchaseRecord

class DayPassRecordSource(
    private val dayPassRecordDao: DeviceRepository
) {
    suspend fun getRecords(): List<PurchaseRecord> {
        return dayPassRecordDao.getAllDevices()
    }
}
