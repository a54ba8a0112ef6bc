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

/**
 * Passes nineteen arguments to CloudSyncManager. A missing or mistyped registration throws at its
 * own get call, before the constructor runs.
 */
internal object DefinitionZ : (Scope, ParametersHolder) -> CloudSyncManager {
    override fun invoke(defs: Scope, params: ParametersHolder): CloudSyncManager {
        // Dependencies are resolved in this order, which differs from the constructor's parameter order.
        val context = defs.androidContext()
        // Resolution happens in the order written, before any argument reaches the constructor.
        val googleSignInService = defs.get(GoogleSignInService::class, null, null) as GoogleSignInService
        val firebaseCloudStore = defs.get(FirebaseCloudStore::class, null, null) as FirebaseCloudStore
        val batteryStateSync = defs.get(BatteryStateSync::class, null, null) as BatteryStateSync
        val deviceInfoSync = defs.get(DeviceInfoSync::class, null, null) as DeviceInfoSync
        val batteryLogSync = defs.get(BatteryLogSync::class, null, null) as BatteryLogSync
        val summarySync = defs.get(SummarySync::class, null, null) as SummarySync
        val requestSync = defs.get(RequestSync::class, null, null) as RequestSync
        val monitorConfigSync = defs.get(MonitorConfigSync::class, null, null) as MonitorConfigSync
        // MonitorConfigSync is requested twice and passed as two separate arguments. Whether both
        // are the same instance depends on how it is registered.
        val secondMonitorConfigSync = defs.get(MonitorConfigSync::class, null, null) as MonitorConfigSync
        val cloudDeviceRepository = defs.get(CloudDeviceRepository::class, null, null) as CloudDeviceRepository
        val localDeviceIdResolver = defs.get(LocalDeviceIdResolver::class, null, null) as LocalDeviceIdResolver
        val connectedDeviceRepository = defs.get(ConnectedDeviceRepository::class, null, null) as ConnectedDeviceRepository
        val deviceSignInStore = defs.get(DeviceSignInStore::class, null, null) as DeviceSignInStore
        val billingService = defs.get(BillingService::class, null, null) as BillingService
        val authProvider = defs.get(AuthProvider::class, null, null) as AuthProvider
        val remoteConfigManager = defs.get(RemoteConfigManager::class, null, null) as RemoteConfigManager
        val cloudIntentKeys = defs.get(CloudIntentKeys::class, null, null) as CloudIntentKeys
        val cloudRequestFactory = defs.get(CloudRequestFactory::class, null, null) as CloudRequestFactory
        // Arguments are positional. batteryLogSync comes before deviceInfoSync, and
        // remoteConfigManager comes after localDeviceIdResolver. The two MonitorConfigSync
        // arguments share a type, so swapping them still compiles.
        return CloudSyncManager(context, googleSignInService, firebaseCloudStore, batteryStateSync, batteryLogSync, deviceInfoSync, summarySync, requestSync, monitorConfigSync, secondMonitorConfigSync, cloudDeviceRepository, localDeviceIdResolver, remoteConfigManager, connectedDeviceRepository, deviceSignInStore, billingService, authProvider, cloudIntentKeys, cloudRequestFactory)
    }
}
