/*
 * Callback interface for failures, results, billing errors, messages and dismissal.
 */
package billing6

interface BillingListener {
    fun onFailure(exception:Exception)
    fun onResult(event:BillingEvent)
    fun onBillingError(exception:Exception)
    fun onMessage(message:String?)
    fun onDismissed()
}
