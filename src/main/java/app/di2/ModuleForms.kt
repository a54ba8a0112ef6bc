/*
 * Wraps a module body in a Koin module; every read builds a new module.
 */
package app.di2

import org.koin.core.module.Module

/** A module holding the definitions that this module body adds. */
internal val ((Module) -> Unit).module: Module
    get() {
        val body = this
        return org.koin.dsl.module { body(this) }
    }
