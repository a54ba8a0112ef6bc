/*
 * Assembles the BillingService by resolving seven collaborators from the Koin scope and passing
 * them, with the Android context, into a BillingRepository.
 */
package app.di

import app.billing.BillingRepository
import app.billing.BillingService
import app.billing.PurchaseStore
import app.billing3.PlanLabelProvider
import app.billing3.ProductIdCatalogue
import app.devices.store.DeviceRepository
import app.remoteconfig.RemoteConfigManager
import billing6.BillingListener
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BillingManagerProvider : (Scope, ParametersHolder) -> BillingService {

    override fun invoke(scope: Scope, parameters: ParametersHolder)
            : BillingService {

        val context = scope.androidContext()
        // Each get() looks up the local's declared type, so the local names need not match the
        // BillingRepository arguments they feed.
        val purchaseStore: PurchaseStore = scope.get()
        val productCatalogue: ProductIdCatalogue = scope.get()
        val broadcastFactory: BillingBroadcastMap = scope.get()
        val listener: BillingListener = scope.get()
        val config: RemoteConfigManager = scope.get()
        // Passed on as licenseRecordDao; PurchaseDaoProvider can supply this type from the billing
        // database DAO.
        val unlockedDeviceTracker: DeviceRepository = scope.get()
        val planLabelProvider: PlanLabelProvider = scope.get()

        // If any definition is missing, the matching get() above throws before this constructor
        // runs.
        return BillingRepository(
            context = context,
            billingStore = purchaseStore,
            catalogue = productCatalogue,
            broadcasts = broadcastFactory,
            remoteConfig = config,
            analytics = listener,
            licenseRecordDao = unlockedDeviceTracker,
            productMapper = planLabelProvider
        )
    }
}
