package app.di2

import app.devicedata.CombinedDeviceDataRepository
import app.devicedata.WearSyncManager
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Wearable
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object WearableModule : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.defineModule()
    }

    private fun Module.defineModule() {
        // One MessageClient is created lazily from the registered context on first request and
        // then reused.
        single<MessageClient> { Wearable.getMessageClient(androidContext()) }
        // Registered by its concrete type, so every WearSyncManager dependency resolves to this
        // one instance.
        single {
            WearSyncManager(
                context = androidContext(),
                analyticsTracker = get(),
                monitorConfigStore = get(),
                deviceUpdateStore = get(),
                broadcastMap = get(),
                wearablePathMap = get(),
                remoteConfigManager = get(),
                billingService = get()
            )
        }
        single {
            // One shared repository. Its ten dependencies are resolved together when it is first
            // requested.
            CombinedDeviceDataRepository(
                analyticsTracker = get(),
                ionBroadcastMap = get(),
                broadcastRegistrar = get(),
                wearSyncManager = get(),
                appPreferences = get(),
                suspendBatteryStateRepository = get(),
                batteryStateReader = get(),
                deviceConnectionRegistry = get(),
                generalConfigRepository = get(),
                cloudSyncManager = get()
            )
        }
    }
}
