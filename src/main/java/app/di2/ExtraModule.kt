/*
 * Module body that registers ThemeTrialManager and ThemeProvider as singletons, with their
 * arguments resolved by type.
 */
package app.di2

import app.solar.ThemeProvider
import app.solar.ThemeTrialManager
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf

/**
 * Themes and their trials.
 */
internal object ExtraModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.singleOf(::ThemeTrialManager)
        module.singleOf(::ThemeProvider)
    }
}
