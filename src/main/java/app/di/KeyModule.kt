/*
 * Module body with two singletons: a KeyStoreCipher given the app context, one resolved argument
 * and the store name purchase_store, and an AiSummaryStore.
 */
package app.di

import app.ai.storage.AiSummaryStore
import app.auth.KeyStoreCipher
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

/**
 * The key store cipher of the purchase store and the stored AI summaries.
 */
internal object KeyModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        with(module) {
            single { KeyStoreCipher(androidContext(), get(), "purchase_store") }
            single { AiSummaryStore(get()) }
        }
    }
}
