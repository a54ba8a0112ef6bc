package app.di2

import app.billing4.PurchaseListBuilder
import pelraVo.DayPassRecordSource
import app.galsalia.purchase.PurchasePresenter
import license.LicensePresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object SyncModule : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.defineModule()
    }

    private fun Module.defineModule() {
        // Single, so every consumer of DayPassRecordSource shares one instance for the life of the
        // Koin container.
        single {
            DayPassRecordSource(
                deviceRepository = get()
            )
        }
        // Factory, so each injection builds a fresh presenter and no presenter state carries over
        // between resolutions.
        factory {
            PurchasePresenter(
                themeProvider = get(),
                planRepository = get(),
                planLabelProvider = get(),
                resourceStrings = get(),
                billingService = get(),
                analyticsTracker = get(),
                remoteConfigManager = get()
            )
        }
        factory {
            // Each get() is resolved by parameter type when this factory runs, so a missing
            // definition fails at that point rather than when the module loads.
            LicensePresenter(
                dayPassRecordSource = get(),
                purchaseListBuilder = get(),
                analyticsTracker = get(),
                billingReceiverRegistrar = get(),
                billingService = get(),
                broadcastMap = get(),
                receiverRegistrar = get(),
                themeProvider = get(),
                ionBroadcastMap = get(),
                broadcastRegistrar = get()
            )
        }
        factory {
            // androidContext() is the context registered when Koin started, and it throws if none
            // was registered.
            PurchaseListBuilder(
                context = androidContext(),
                planLabelProvider = get(),
                billingService = get(),
                remoteConfigManager = get()
            )
        }
    }
}
