/*
 * Counts the add-ons and finds their latest expiry, ignoring add-ons with no expiry time; an empty
 * collection gives -1.
 */
package app.billing3

/**
 * The purchased add-ons as the settings list counts them.
 */
class PurchasedAddOns(private val addOns: Collection<PurchasedAddOn>) {

    fun count(): Int = addOns.size

    /**
     * The latest expiry time among the add-ons; -1 when none expires.
     */
    fun expiresAt(): Long = addOns.mapNotNull { it.expiryTime }.maxOrNull() ?: -1L
}
