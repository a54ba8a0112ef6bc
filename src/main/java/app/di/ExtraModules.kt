/*
 * Exposes two Koin modules for startup: the device module, built here once, and the theme module,
 * built from a di2 module body.
 */
package app.di

import app.di2.module
import app.devices.DeviceDirectory
import app.display2.DeviceStatusRenderer
import app.widget.WidgetConfigRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import widget2.DeviceWidgetController

/**
 * The widgets' device directory and status renderer, and the theme module.
 */
object ExtraModules {
    private val deviceModule = module {
        singleOf(::DeviceStatusRenderer)
        // Requests for DeviceDirectory get this one DeviceWidgetController, built from the
        // application context and further arguments resolved by type.
        single<DeviceDirectory> { DeviceWidgetController(androidContext(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        single { WidgetConfigRepository(androidContext(), get(), get()) }
    }

    fun deviceModule(): Module = deviceModule

    /**
     * Each call builds a new Module through the di2 module property, whereas deviceModule returns
     * the same stored instance every time.
     */
    fun extraModule(): Module = app.di2.ExtraModule.module
}
