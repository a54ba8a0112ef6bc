/*
 * Callback that receives loaded products mapped to DeviceType, or an error message.
 */
package app.callbacks

import device.DeviceType

interface ProductsListener {

    fun onProductsLoaded(products: Map<String, DeviceType>)

    fun onError(message: String)
}
