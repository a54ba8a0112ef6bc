package cloudmodel

import app.device.RemoteDevice

/**
 * The signed-in cloud account as the devices stored under it show it.
 */
class CloudAccount(private val devices: List<RemoteDevice>) {

    /**
     * True once the account holds a cloud device.
     */
    fun hasSubscription(): Boolean = devices.isNotEmpty()
}

fun interface AccountState {
    fun current(): CloudAccount
}
