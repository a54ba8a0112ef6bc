/*
 * Checks that the licence list builder sorts purchase records into an active section and an
 * unassigned section, labelling each licence row with its order id and device quota. A full
 * BillingRepository is assembled over Robolectric's application with a listener that drops every
 * callback, then handed to PurchaseListBuilder with fresh label and remote config objects. Both
 * records are timed relative to the current clock, so the result does not depend on when the test
 * runs.
 */
package app.billing

import android.app.Application
import app.auth.KeyStoreCipher
import app.billing4.LicenseListModel
import app.billing4.PurchaseListBuilder
import billing7.PurchaseRecord
import app.billing3.PlanLabelProvider
import app.billing3.ProductCatalog
import app.billing3.ProductIdCatalogue
import app.prefs.SharedPrefs
import app.remoteconfig.RemoteConfigManager
import billing6.BillingEvent
import billing6.BillingListener
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.billing.database.BillingDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingRepositoryTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Builds a new repository on each call; its DAO comes from the shared BillingDatabase
     * instance, so rows written elsewhere in the same database are visible to it.
     */
    private fun repository(): BillingRepository {
        // Every callback is empty because the test only reads the built rows, never billing
        // results, errors or messages.
        val listener = object : BillingListener {
            override fun onFailure(exception: Exception) {}
            override fun onResult(event: BillingEvent) {}
            override fun onBillingError(exception: Exception) {}
            override fun onMessage(message: String?) {}
            override fun onDismissed() {}
        }
        // The catalogue gets the unlimited, licence and theme SKU lists from ProductCatalog and
        // empty lists in its other two places.
        return BillingRepository(
            context,
            PurchaseStore(context, KeyStoreCipher(context, SharedPrefs(context, "cipher"), "billing"), listener),
            ProductIdCatalogue(emptyList(), ProductCatalog.unlimitedSkus, emptyList(), ProductCatalog.licenseSkus, ProductCatalog.themeSkus),
            BillingBroadcastMap(context.packageName),
            RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld),
            listener,
            BillingDatabase.getDatabase(context).getBillingDao(),
            PlanLabelProvider(context)
        )
    }

    @Test
    fun licenceListShowsActiveLicencesAndUnassignedItems() {
        val now = System.currentTimeMillis()
        // 86_400_000 ms is 24 hours: L-1 runs from one second ago to a day ahead, while L-2 ran
        // from nine seconds ago to one second ago. Their SKUs end in 6 and 3 devices, which the
        // expected quotas x6 and x3 match.
        val records = listOf(
            PurchaseRecord("L-1", "GPA.1", "t1", now - 1_000, now + 86_400_000, now, "energy_monitor_user_license_4_years_6_devices",
                PurchaseRecord.ProductType.UserLicense, PurchaseRecord.Origin.GooglePlayBilling),
            PurchaseRecord("L-2", "GPA.2", "t2", now - 9_000, now - 1_000, now, "energy_monitor_user_license_4_years_3_devices",
                PurchaseRecord.ProductType.UserLicense, PurchaseRecord.Origin.GooglePlayBilling)
        )
        val rows = PurchaseListBuilder(context, PlanLabelProvider(context), repository(), RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld))
            .buildItems(records)

        // mapNotNull keeps divider titles and user-licence rows as "title quota" and drops any
        // other row type, so the expected list checks both the grouping and the order: each
        // divider comes before its rows.
        assertEquals(
            listOf("Active user licences", "GPA.1 x6", "Unassigned items", "GPA.2 x3"),
            rows.mapNotNull { (it as? LicenseListModel.DividerModel)?.title ?: (it as? LicenseListModel.UserLicenseModel)?.let { m -> "${m.title} ${m.deviceQuota}" } }
        )
    }
}
