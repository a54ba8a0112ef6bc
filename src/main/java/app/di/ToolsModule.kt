/*
 * Module body that adds three singletons, two of them built from the application context.
 */
package app.di

import android.content.Context
import android.os.Vibrator
import app.haptics.VibrationHelper
import com.belverel.sw.ion.comms.WearablePathMap
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

/**
 * Formatting, haptics and wearable message paths.
 */
internal object ToolsModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        with(module) {
            single(definition = IonContextFactory.instance)
            // The vibrator system service is looked up once on the application context and then
            // held by the VibrationHelper singleton for the app's lifetime.
            single { VibrationHelper(androidContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator) }
            single { WearablePathMap(androidContext().packageName) }
        }
    }
}
