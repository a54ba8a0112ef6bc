/*
 * Registers thirty singleton definitions on the Koin module it is given, using provider objects,
 * newly built provider instances and two inline lambdas. Koin builds each single on first request
 * and reuses it after that, so the order of these calls does not have to follow how the types
 * depend on each other. Each definition resolves its own dependencies by type from the same
 * container when it first runs.
 */
package app.di

import auth2.GoogleSignInService
import auth2.SignInService
import app.sync.mapping.BatteryStateEncoder
import app.sync.mapping.EncryptedBatteryStateMapper
import cloud.MonitorBackend
import app.cloud.events.AuthProvider
import app.cloudrequest.CloudRequestFactory
import app.cloudsync.CloudSyncManager
import app.config.transfer.MonitorConfigDecoder
import app.config.transfer.MonitorConfigEncoder
import app.crypto.KeystoreCipher
import app.info.AppPackage
import app.summary.crypto.SummaryDecoder
import app.summary.crypto.SummaryEncoder
import app.sync2.BatteryLogSync
import app.sync2.BatteryStateSync
import app.sync2.DeviceInfoSync
import app.sync2.MonitorConfigSync
import app.sync2.RequestSync
import app.sync2.SummarySync
import battery.log.BatteryLogMapper
import battery.logs.BatteryLogDecoder
import battery.logs.BatteryLogEncoder
import cloud.syrovel.ConnectedDeviceMapper
import cloud.rentarex.CloudRequestDecoder
import cloud.rentarex.CloudRequestEncoder
import com.belverel.galsalia.cloud.requests.CloudDeviceActions
import deviceinfo.DeviceInfoDecoder
import deviceinfo.DeviceInfoEncoder
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

/**
 * Koin module declaring the sign-in, cloud sync and encoding singletons.
 */
internal object DependencyModule : (Module) -> Unit {

    override fun invoke(module: Module) {
        // with(module) lets single() be called on this module without repeating the receiver.
        with(module) {

            // Provider classes are instantiated once here, at registration, and that instance
            // serves as the definition Koin invokes when it first needs the type.
            single(definition = ApplicationHolderProvider())

            // DefinitionV and the other bare names are passed as existing values rather than being
            // constructed here.
            single(definition = DefinitionV)

            single(definition = DefinitionX)

            // In this inline definition, MonitorBackend's constructor argument is looked up by
            // type.
            single { MonitorBackend(get()) }

            single(definition = DefinitionZ)

            single(definition = ServiceBundleProvider())

            single(definition = UploadServiceProvider())

            single(definition = DeviceSyncServiceProvider())

            single(definition = CloudSettingsServiceProvider())

            single(definition = NotificationServiceProvider())

            single(definition = ReportServiceProvider())

            single(definition = AppInfoProvider())

            single(definition = BatteryDataUploaderProvider())

            single(definition = BatteryDataMapperProvider())

            single(definition = BatteryDataRepositoryProvider())

            single(definition = BatteryDataSourceProvider())

            single(definition = BatteryRecordStoreProvider())

            single(definition = CloudDeviceInfoRepositoryProvider())

            single(definition = CloudDeviceInfoMapperProvider())

            single(definition = ConfigRepositoryProvider())

            single(definition = ConfigMapperProvider())

            single(definition = CloudRequestRepositoryProvider())

            single(definition = CloudRequestMapperProvider())

            single(definition = MonitorConfigRepositoryProvider())

            single(definition = DefinitionQ)

            // Registers whatever AppPackage refers to, so it can be injected by type like the
            // other entries.
            single { AppPackage }

            single(definition = DefinitionS)

            single(definition = DefinitionT)

            single(definition = DefinitionU)

            single(definition = DefinitionW)
        }
    }
}
