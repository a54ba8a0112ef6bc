/*
 * Wraps a BillingService in a holder class that exposes no members.
 */
package config

import app.billing.BillingService

class BillingHolder(private val billingRepository: BillingService)
