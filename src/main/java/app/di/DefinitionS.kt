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
 * Each cast throws if the object registered under that class has another type.
 */
internal object DefinitionS : (Scope, ParametersHolder) -> ConnectedDeviceMapper {
    override fun invoke(defs: Scope, params: ParametersHolder): ConnectedDeviceMapper {
        // Context comes first, then five dependencies resolved by type. The arguments are
        // positional, so keep them in the ConnectedDeviceMapper constructor's order.
        return ConnectedDeviceMapper(defs.androidContext(), defs.get(BatteryInfoProvider::class, null, null) as BatteryInfoProvider, defs.get(DeviceNameRegistry::class, null, null) as DeviceNameRegistry, defs.get(MonitorConfigStore::class, null, null) as MonitorConfigStore, defs.get(DeviceSignInStore::class, null, null) as DeviceSignInStore, defs.get(AppVersionInfo::class, null, null) as AppVersionInfo)
    }
}
