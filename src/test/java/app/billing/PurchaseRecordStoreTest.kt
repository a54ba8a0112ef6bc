/*
 * Writes one purchase record through the billing DAO and reads it back four ways: through
 * DayPassRecordSource, by order id, by SKU and time, and by product type. runBlocking runs the
 * whole body on the test thread, so each call finishes before the next assertion.
 */
package app.billing

import android.app.Application
import billing7.PurchaseRecord
import com.belverel.sw.ion.billing.database.BillingDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pelraVo.DayPassRecordSource

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PurchaseRecordStoreTest {

    @Test
    fun storedPurchaseRecordIsListed() = runBlocking {
        val dao = BillingDatabase.getDatabase(RuntimeEnvironment.getApplication()).getBillingDao()
        val record = PurchaseRecord(
            "L-1", "GPA.1234", "token", 1_000L, 2_000L, 1_500L, "license_1y",
            PurchaseRecord.ProductType.UserLicense, PurchaseRecord.Origin.GooglePlayBilling
        )

        // Only this one record is written, so each lookup below can match only it.
        dao.updateDevice(record)

        assertEquals(listOf(record), DayPassRecordSource(dao).getRecords())
        assertTrue(dao.hasDevice("GPA.1234"))
        // The query is given the record's SKU and its first time value, 1_000, and is expected to
        // return 1.
        assertEquals(1, dao.getDeviceLevel("license_1y", 1_000L))
        // Asked by product type alone, the DAO is expected to return the very record stored above.
        assertEquals(record, dao.addDevice(PurchaseRecord.ProductType.UserLicense))
    }
}
