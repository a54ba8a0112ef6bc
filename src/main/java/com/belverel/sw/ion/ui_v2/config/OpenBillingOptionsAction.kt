/*
 * Launches the billing options screen from a MonitorIntervalDialog, passing the dialog's host
 * activity and false to the intent builder.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import config.dialog.MonitorIntervalDialog

internal class OpenBillingOptionsAction(val fragment: MonitorIntervalDialog) : () -> Unit by OpenBillingOptionsActionHandler(fragment)

private class OpenBillingOptionsActionHandler(private val fragment: MonitorIntervalDialog) : () -> Unit {
    override fun invoke() {
        // requireActivity throws when the dialog is not attached to an activity, so invoke this
        // only while the dialog is attached.
        val activity = fragment.requireActivity()
        fragment.startActivity(BillingOptionsActivity.createIntent(activity, false))
    }
}
