/*
 * Drives the license list screen through the view's lifecycle. onStart registers a single receiver
 * with both broadcast registries, asks billing to restore purchases and shows the theme palette.
 * onResume logs an analytics event and shows the palette again. getAllLicenses reads records on an
 * IO coroutine, builds list items, then updates the view on Main. Theme-trial broadcasts refresh
 * the palette, and purchase or license broadcasts reload the list. onDestroy unregisters the
 * receiver and cancels the stored job.
 */
package license

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import analytics.AnalyticsTracker
import app.analytics.events.HistoryEvents
import app.billing.BillingService
import app.billing2.BillingReceiverRegistrar
import app.billing4.PurchaseListBuilder
import app.broadcast.BroadcastRegistrar
import app.clipboard.ClipboardCopier
import app.solar.ThemeProvider
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import pelraVo.DayPassRecordSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mvp.BasePresenter

class LicenseListPresenter(
    private val solarRepository: ThemeProvider,
    private var licenseRepository: DayPassRecordSource,
    private val mapper: PurchaseListBuilder,
    private val analytics: AnalyticsTracker,
    private val broadcasts: IonBroadcastMap,
    private val broadcastRegistry: BroadcastRegistrar,
    private val copycat: ClipboardCopier,
    private val billingRepository: BillingService,
    private val billingBroadcasts: BillingBroadcastMap,
    private val billingBroadcastRegistry: BillingReceiverRegistrar,
) : BasePresenter<LicenseView>() {

    private var job: Job? = null
    /**
     * One receiver serves both registries, so the unregister in onDestroy must reach both of them.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                broadcasts.themeTrialEndedAction -> view?.showSolarData(solarData())
                billingBroadcasts.purchasesUpdatedAction, billingBroadcasts.licensesUpdatedAction -> getAllLicenses()
            }
        }
    }

    private fun solarData() = solarRepository.theme

    /**
     * This loads what is stored now; if the billing refresh later sends a purchases or licenses
     * broadcast, the receiver loads again.
     */
    fun reloadLicenses() {
        getAllLicenses()
        billingRepository.refresh()

    }

    fun refreshBilling() {
        billingRepository.refresh()
    }

    override fun onDestroy() {
        // Unregistering first stops broadcasts from starting new loads while the presenter is torn
        // down.
        broadcastRegistry.unregisterReceiver(receiver)

        billingBroadcastRegistry.unregister(receiver)
        job?.cancel()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        broadcastRegistry.registerUpdateReceiver(receiver)
        billingBroadcastRegistry.register(receiver)
        // Purchases are restored on each start, after the receivers are registered.
        billingRepository.restorePurchases()

        val palette = solarData()
        view?.showSolarData(palette)
    }

    override fun onResume() {
        super.onResume()
        analytics.logEvents(HistoryEvents.historyViewed())
        solarData().also { view?.showSolarData(it) }
    }

    fun storeOrderId(orderId: String) {
        copycat.copyText(ClipboardCopier.ContentType.OrderID, orderId)
    }

    fun getAllLicenses() {
        view?.showLoading()

        // job refers only to the most recent launch, and that launch is the one onDestroy cancels.
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                val subscriptions = licenseRepository.getRecords()
                val listItems = mapper.buildItems(subscriptions)

                // The view is touched only on Main and is read through view?, so a detached view
                // makes these calls no-ops.
                withContext(Dispatchers.Main) {
                    view?.hideLoading()
                    view?.showLicenses(listItems)

                    // With no records, showLicenses gets an empty list and then the empty state is
                    // shown on top of it.
                    if (subscriptions.isEmpty()) {
                        view?.showEmptyState()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    view?.hideLoading()
                    view?.showEmptyState()
                }
            }
        }
    }

    fun showOrder(orderId: String) {
        view?.showOrderDetails(orderId)
    }

    fun showAddons() {
        view?.showRemoveDialog()
    }

    fun showSupportOptions() {
        view?.showSupport()
    }

    fun showLicenseKeyOf() {
        // The key that is shown is read straight from billingRepository.purchaseToken2 when this
        // is called.
        view?.showLicenseKey(billingRepository.purchaseToken2)
    }

}
