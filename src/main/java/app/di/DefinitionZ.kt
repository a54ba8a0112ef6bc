/*
 * Assembles CloudSyncManager by resolving eighteen dependencies from the Koin scope, plus the
 * Android context, then passing them to its constructor. Lookups run top to bottom, so any object
 * a lookup creates on demand comes into being in this order. The passed parameters are ignored.
 */
package app.di

import auth2.GoogleSignInService
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.billing.BillingService
import app.cloud.events.AuthProvider
import app.cloud.sync.FirebaseCloudStore
import app.cloudrequest.CloudRequestFactory
import app.cloudsync.CloudSyncManager
import org.koin.android.ext.koin.androidContext
import app.devices2.DeviceSignInStore
import app.devices2.LocalDeviceIdResolver
import org.koin.core.parameter.ParametersHolder
import app.remoteconfig.RemoteConfigManager
import org.koin.core.scope.Scope
import app.sync2.BatteryLogSync
import app.sync2.BatteryStateSync
import app.sync2.DeviceInfoSync
import app.sync2.MonitorConfigSync
import app.sync2.RequestSync
import app.sync2.SummarySync
import cloud.CloudIntentKeys

internal object DefinitionZ : (Scope, ParametersHolder) -> CloudSyncManager {
    override fun invoke(defs: Scope, params: ParametersHolder): CloudSyncManager {
        // Dependencies are resolved in this order, which differs from the constructor's parameter order.
        val context = defs.androidContext()
        // GoogleSignInService is fetched by its concrete class, not through SignInService.
        val googleSignInService: GoogleSignInService = defs.get(GoogleSignInService::class, null, null)
        val firebaseCloudStore: FirebaseCloudStore = defs.get(FirebaseCloudStore::class, null, null)
        val batteryStateSync: BatteryStateSync = defs.get(BatteryStateSync::class, null, null)
        val deviceInfoSync: DeviceInfoSync = defs.get(DeviceInfoSync::class, null, null)
        val batteryLogSync: BatteryLogSync = defs.get(BatteryLogSync::class, null, null)
        val summarySync: SummarySync = defs.get(SummarySync::class, null, null)
        val requestSync: RequestSync = defs.get(RequestSync::class, null, null)
        val monitorConfigSync: MonitorConfigSync = defs.get(MonitorConfigSync::class, null, null)
        // Both MonitorConfigSync lookups use the same class with no qualifier, so they return one
        // shared object if that definition is a single and two separate ones if it is a factory.
        val secondMonitorConfigSync: MonitorConfigSync = defs.get(MonitorConfigSync::class, null, null)
        val cloudDeviceRepository: CloudDeviceRepository = defs.get(CloudDeviceRepository::class, null, null)
        val localDeviceIdResolver: LocalDeviceIdResolver = defs.get(LocalDeviceIdResolver::class, null, null)
        val connectedDeviceRepository: ConnectedDeviceRepository = defs.get(ConnectedDeviceRepository::class, null, null)
        val deviceSignInStore: DeviceSignInStore = defs.get(DeviceSignInStore::class, null, null)
        val billingService: BillingService = defs.get(BillingService::class, null, null)
        val authProvider: AuthProvider = defs.get(AuthProvider::class, null, null)
        val remoteConfigManager: RemoteConfigManager = defs.get(RemoteConfigManager::class, null, null)
        // CloudIntentKeys and CloudRequestFactory come last, matching their last two constructor
        // positions.
        val cloudIntentKeys: CloudIntentKeys = defs.get(CloudIntentKeys::class, null, null)
        val cloudRequestFactory: CloudRequestFactory = defs.get(CloudRequestFactory::class, null, null)
        // Arguments are matched by position: batteryLogSync comes before deviceInfoSync, and
        // remoteConfigManager before connectedDeviceRepository. Distinct types make the compiler
        // reject most swaps, but the two MonitorConfigSync values share a type and can be
        // exchanged without error.
        return CloudSyncManager(context, googleSignInService, firebaseCloudStore, batteryStateSync, batteryLogSync, deviceInfoSync, summarySync, requestSync, monitorConfigSync, secondMonitorConfigSync, cloudDeviceRepository, localDeviceIdResolver, remoteConfigManager, connectedDeviceRepository, deviceSignInStore, billingService, authProvider, cloudIntentKeys, cloudRequestFactory)
    }
}
