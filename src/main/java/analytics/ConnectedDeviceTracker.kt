/*
 * Turns billing listener callbacks into analytics events. A result is forwarded with its key and
 * extras. Each of the two failure callbacks logs its own fixed event and then the exception. A
 * message starts an asynchronous device lookup on the IO scheduler, and the acknowledgment is
 * logged with the resulting count.
 */
package analytics

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.analytics.events.BillingEvents
import app.analytics.events.AnalyticsEvent as Event
import app.battery.repository.ConnectedDeviceRepository
import billing6.BillingEvent
import billing6.BillingListener

internal class ConnectedDeviceTracker(
    private val analytics: AnalyticsTracker,
    private val connectedDeviceRepository: ConnectedDeviceRepository
) : BillingListener {

    private val ioScheduler: Scheduler = Schedulers.io()

    /**
     * Set by onMessage; because it is lateinit, reading it before the first message arrives
     * throws.
     */
    private lateinit var disposable: Disposable

    override fun onResult(event: BillingEvent) {
        analytics.logEvents(
            Event(
                key = event.key,
                bundle = event.extras
            )
        )
    }

    override fun onMessage(message: String?) {
        // Both the subscription and the observation run on the IO scheduler, so the repository
        // query and the logging happen off the caller's thread; the event carries the number of
        // devices returned.
        disposable = connectedDeviceRepository.getDevices()
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(
                {
                    analytics.logEvents(BillingEvents.billingAcknowledged(message, it.size))
                },
                {
                    // If the device lookup errors, the acknowledgment is still logged, with a
                    // count of zero.
                    analytics.logEvents(BillingEvents.billingAcknowledged(message, 0))
                }
            )
    }

    override fun onDismissed() {
        analytics.logEvents(BillingEvents.billingRevoked())
    }

    override fun onFailure(e: Exception) {
        analytics.logEvents(BillingEvents.billingV1EncryptionFailed())
        analytics.logException(e)
    }

    override fun onBillingError(e: Exception) {
        analytics.logEvents(BillingEvents.billingV1DecryptionFailed())
        analytics.logException(e)
    }
}
