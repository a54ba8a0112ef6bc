package app.di

import app.devices.DeviceDirectory
import app.display2.DeviceStatusRenderer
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
        single<DeviceDirectory> {
            DeviceWidgetController(
                androidContext(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }
        singleOf(::DeviceStatusRenderer)
    }

    fun deviceModule(): Module = deviceModule

    fun extraModule(): Module = app.di2.extraModule
}
