/*
 * Bundles one subscription, one license and any add-ons into one value that the JSON converter
 * writes whole.
 */
package com.belverel.sw.ion.billing.data

import app.billing3.ActiveSubscription
import app.billing3.ActiveUserLicense
import app.billing3.PurchasedAddOn

data class CombinedBillingPayload(
    val subscription: ActiveSubscription,
    val license: ActiveUserLicense,
    val addOns: List<PurchasedAddOn>,
)
