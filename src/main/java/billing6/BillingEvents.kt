/*
 * Factory that returns a new BillingEvent on each call, each with a fixed key and no extras.
 */
package billing6

object BillingEvents{
    fun passIssued() : BillingEvent {
        return BillingEvent("billing_pass_issued")
    }
    fun passRevoked() : BillingEvent {
        return BillingEvent("billing_pass_revoked")
    }

    fun promoRedeemed() : BillingEvent {
        return BillingEvent("billing_promo_redeemed")
    }
}
