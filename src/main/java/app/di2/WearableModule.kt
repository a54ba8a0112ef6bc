/*
 * Adds wearable sync bindings to the Koin module passed to invoke, all as singletons. The Wearable
 * MessageClient is created from the Android context. The sync manager and the combined data
 * repository are built with their dependencies resolved through get().
 */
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
        // Obtained from the Wearable API with the context given to Koin at startup, so one client
        // is reused by every consumer that asks for MessageClient.
        single<MessageClient> { Wearable.getMessageClient(androidContext()) }
        single {
            WearSyncManager(
                applicationContext = androidContext(),
                analytics = get(),
                monitorConfigRepository = get(),
                syncStateRepository = get(),
                broadcasts = get(),
                wearablePaths = get(),
                remoteConfig = get(),
                billingRepository = get()
            )
        }
        single {
            CombinedDeviceDataRepository(
                analytics = get(),
                broadcasts = get(),
                broadcastRegistry = get(),
                wearableInteractor = get(),
                appConfig = get(),
                batteryLogRepository = get(),
                batteryStateRepository = get(),
                deviceConnectionRegistry = get(),
                generalConfigRepository = get(),
                cloud = get()
            )
        }
    }
}
