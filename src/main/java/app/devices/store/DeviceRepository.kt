/*
 * Declares suspending operations to list, query, add, update, remove and refresh stored purchase
 * records, looked up by sku or gpa string.
 */
package app.devices.store

import billing7.PurchaseRecord

interface DeviceRepository {
    suspend fun getAllDevices(): List<PurchaseRecord>
    suspend fun getDeviceLevel(sku: String, timestamp: Long): Int
    suspend fun updateDevice(record: PurchaseRecord)
    suspend fun addDevice(productType: PurchaseRecord.ProductType): PurchaseRecord
    suspend fun removeDevice(gpa: String)
    suspend fun hasDevice(sku: String): Boolean
    suspend fun refreshDevices()
}
