package dao

import androidx.room.Dao
import app.devices.store.DeviceRepository

/**
 * The purchase records of emb.db. getDeviceLevel counts the records of a product bought at a time,
 * addDevice reads the newest record of a product type and refreshDevices clears the table.
 */
@Dao
interface BillingDao : DeviceRepository
