/*
 * Adds service bindings to the Koin module passed to invoke: the cloud device monitor, a device
 * info provider, a notification sender and a sign-in store, all as singletons. Every constructor
 * argument except the Android context is resolved with get(). Each of those types must therefore
 * be bound in some loaded module before these singletons are first requested.
 */
package app.di2

import app.cloudsync.CloudSyncManager
import app.cloudsync.NotificationSender
import app.battery5.DeviceInfoSource
import app.devices2.DeviceSignInStore
import cloud.syrovel.DeviceInfoProvider
import cloud.syrovel.HandheldCloudDeviceMonitor
import monitor.CloudDeviceMonitor
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object ServiceModule : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.defineModule()
    }

    private fun Module.defineModule() {
        // Bound under the CloudDeviceMonitor type, so a lookup by the concrete monitor class would
        // not find this binding.
        single<CloudDeviceMonitor> {
            HandheldCloudDeviceMonitor(
                context = androidContext(),
                analytics = get(),
                haptician = get(),
                broadcasts = get(),
                broadcastRegistry = get(),
                logRepository = get(),
                localDeviceRepository = get(),
                connectedDeviceRepository = get(),
                generalConfigRepository = get(),
                monitorConfigRepository = get(),
                monitorState = get(),
                appConfigRepository = get(),
                remoteConfig = get(),
                cloudSyncManager = get(),
                cloudBroadcasts = get(),
                cloudAuthRepository = get(),
                actions = get(),
                deviceInfoConverter = get(),
                wearablePaths = get(),
                batteryStateRepository = get(),
                wearableInteractor = get(),
                syncStateRepository = get(),
                deviceNameRegistry = get(),
                deviceConnectionRegistry = get(),
                notificationManager = get(),
                coreServiceStarter = get()
            )
        }
        single {
            DeviceInfoProvider(
                localDeviceInfoRepository = get(),
                deviceNameRegistry = get()
            )
        }
        // Reuses the CloudSyncManager singleton as the NotificationSender, so both types resolve
        // to one shared instance instead of two.
        single<NotificationSender> { get<CloudSyncManager>() }
        single { DeviceSignInStore(androidContext()) }
    }
}
