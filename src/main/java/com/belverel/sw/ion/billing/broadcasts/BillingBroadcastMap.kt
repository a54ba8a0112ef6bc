package com.belverel.sw.ion.billing.broadcasts

class BillingBroadcastMap(applicationId: String) {
    val billingUpdatedAction: String = "$applicationId.billing_updated"
    val purchaseConsumedAction: String = "$applicationId.purchase_consumed"
    val purchasesUpdatedAction: String = "$applicationId.purchases_updated"
    val licensesUpdatedAction: String = "$applicationId.licenses_updated"
    val trialEndedAction: String = "$applicationId.trial_ended"
}
