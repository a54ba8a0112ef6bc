/*
 * Registers one receiver for the three billing actions from BillingBroadcastMap and removes it
 * later. On API 33 and up, each registration passes RECEIVER_NOT_EXPORTED; older versions use the
 * overload without flags.
 */
package app.billing2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap

/** Registers/unregisters broadcast receivers for billing events. */
class BillingReceiverRegistrar(
    private val context: Context,
    private val broadcasts: BillingBroadcastMap,
) {
  fun register(receiver: BroadcastReceiver) {
    // RECEIVER_NOT_EXPORTED exists only from Android 13 (TIRAMISU), so the SDK level picks the
    // overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(
          receiver,
          IntentFilter(broadcasts.billingUpdatedAction),
          Context.RECEIVER_NOT_EXPORTED,
      )
      context.registerReceiver(
          receiver,
          IntentFilter(broadcasts.purchasesUpdatedAction),
          Context.RECEIVER_NOT_EXPORTED,
      )
      context.registerReceiver(
          receiver,
          IntentFilter(broadcasts.licensesUpdatedAction),
          Context.RECEIVER_NOT_EXPORTED,
      )
    } else {
      context.registerReceiver(receiver, IntentFilter(broadcasts.billingUpdatedAction))
      context.registerReceiver(receiver, IntentFilter(broadcasts.purchasesUpdatedAction))
      context.registerReceiver(receiver, IntentFilter(broadcasts.licensesUpdatedAction))
    }
  }

  @Suppress("SwallowedException")
  fun unregister(receiver: BroadcastReceiver) {
    // One unregisterReceiver call drops the receiver from all three filters. It throws if the
    // receiver isn't registered, so swallowing the exception makes repeated or early calls do
    // nothing.
    try {
      context.unregisterReceiver(receiver)
    } catch (ignored: Exception) {}
  }
}
