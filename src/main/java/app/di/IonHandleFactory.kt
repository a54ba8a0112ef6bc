/*
 * Koin definition that serves PurchaseListener requests with the scope's DeviceNameRegistry. The
 * as-cast throws ClassCastException at resolution time if that object does not implement
 * PurchaseListener.
 */
package app.di

import app.callbacks.PurchaseListener
import app.battery5.DeviceNameRegistry
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class IonHandleFactory private constructor() : Function2<Scope, ParametersHolder, PurchaseListener> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      PurchaseListener {
    val deviceNameRegistry2 = factory.get<DeviceNameRegistry>(DeviceNameRegistry::class, null, null)
    return deviceNameRegistry2 as PurchaseListener
  }

  companion object {
    val instance: IonHandleFactory = IonHandleFactory()
  }
}
