/*
 * Puts the device id given at construction into a Bundle under "device_id", replacing any value
 * already stored under that key.
 */
package com.belverel.sw.ion.ui_v2.config

import android.os.Bundle

internal class PutDeviceIdAction(val deviceId: String) : (Bundle) -> Unit by PutDeviceIdActionHandler(deviceId)

private class PutDeviceIdActionHandler(private val deviceId: String) : (Bundle) -> Unit {
    override fun invoke(args: Bundle) {
        args.putString("device_id", deviceId)
    }
}
