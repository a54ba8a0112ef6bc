/*
 * Adds purchase and license bindings to the Koin module passed to invoke. The record source is a
 * singleton. The two presenters and the list builder are factories, so each lookup creates a new
 * instance with its dependencies resolved through get().
 */
package app.di2

import app.billing4.PurchaseListBuilder
import pelraVo.DayPassRecordSource
import app.galsalia.purchase.PurchasePresenter
import license.LicenseListPresenter as LicensePresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object SyncModule : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.defineModule()
    }

    private fun Module.defineModule() {
        // One shared record source wraps the DAO resolved from the container.
        single {
            DayPassRecordSource(
                dayPassRecordDao = get()
            )
        }
        // Factory scope gives each caller its own presenter, so presenter state is never shared
        // between callers.
        factory {
            PurchasePresenter(
                solarRepository = get(),
                catalogue = get(),
                productMapper = get(),
                stringProvider = get(),
                billingRepository = get(),
                remoteConfig = get(),
                analytics = get()
            )
        }
        factory {
            LicensePresenter(
                licenseRepository = get(),
                mapper = get(),
                analytics = get(),
                billingBroadcastRegistry = get(),
                billingRepository = get(),
                billingBroadcasts = get(),
                copycat = get(),
                solarRepository = get(),
                broadcasts = get(),
                broadcastRegistry = get()
            )
        }
        // The only binding here that needs the Android context.
        factory {
            PurchaseListBuilder(
                context = androidContext(),
                skuMapper = get(),
                billingRepository = get(),
                remoteConfig = get()
            )
        }
    }
}
