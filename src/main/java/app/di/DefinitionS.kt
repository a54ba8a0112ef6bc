/*
 * Builds the ConnectedDeviceMapper from the Android context and five dependencies looked up in the
 * Koin scope; the passed parameters are ignored.
 */
package app.di

import org.koin.android.ext.koin.androidContext
import app.devices2.DeviceSignInStore
import org.koin.core.parameter.ParametersHolder
import app.monitor3.MonitorConfigStore
import org.koin.core.scope.Scope
import cloud.syrovel.ConnectedDeviceMapper
import app.core.AppVersionInfo
import app.battery5.BatteryInfoProvider
import app.battery5.DeviceNameRegistry

/**
 * Each get call throws if the object registered under that class has another type.
 */
internal object DefinitionS : (Scope, ParametersHolder) -> ConnectedDeviceMapper {
    override fun invoke(defs: Scope, params: ParametersHolder): ConnectedDeviceMapper {
        // Argument order must match the constructor, and each class is looked up with no
        // qualifier, so only the default registration for it is used.
        return ConnectedDeviceMapper(defs.androidContext(), defs.get(BatteryInfoProvider::class, null, null), defs.get(DeviceNameRegistry::class, null, null), defs.get(MonitorConfigStore::class, null, null), defs.get(DeviceSignInStore::class, null, null), defs.get(AppVersionInfo::class, null, null))
    }
}
