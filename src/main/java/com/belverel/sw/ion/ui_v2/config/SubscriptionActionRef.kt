/*
 * Forwards a Feature to the given MonitorConfigurationFragment's showSubscriptionDialog, so the
 * fragment's method can be passed around as a plain function value.
 */
package com.belverel.sw.ion.ui_v2.config

import app.billing3.Feature

internal class SubscriptionActionRef(val receiver: MonitorConfigurationFragment) : (Feature) -> Unit by SubscriptionActionRefHandler(receiver)

private class SubscriptionActionRefHandler(private val receiver: MonitorConfigurationFragment) : (Feature) -> Unit {
    override fun invoke(feature: Feature) {
        receiver.showSubscriptionDialog(feature)
    }
}
