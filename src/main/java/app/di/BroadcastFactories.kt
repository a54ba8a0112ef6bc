/*
 * Koin definition functions, each an object that Koin calls with the current scope and parameters
 * to build one registrar or broadcast map. None of them reads the parameters. Every scope.get()
 * resolves a constructor argument by its declared type, so each of those types needs a definition,
 * and androidContext() needs Koin to have been started with an Android context.
 */
package app.di

import app.billing2.BillingReceiverRegistrar
import app.broadcast.BroadcastRegistrar
import app.broadcast.IonEventReceiver
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IonBroadcastMapFactory : (Scope, ParametersHolder) -> IonBroadcastMap {
    /**
     * Both broadcast maps take only the application's package name.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): IonBroadcastMap =
        IonBroadcastMap(scope.androidContext().packageName)
}

internal object BroadcastReceiverFactory : (Scope, ParametersHolder) -> BroadcastRegistrar {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BroadcastRegistrar =
        BroadcastRegistrar(scope.androidContext(), scope.get(), scope.get(), scope.get(), scope.get())
}

internal object IonEventReceiverFactory : (Scope, ParametersHolder) -> IonEventReceiver {
    override fun invoke(scope: Scope, parameters: ParametersHolder): IonEventReceiver =
        IonEventReceiver(scope.androidContext(), scope.get())
}

internal object BillingBroadcastMapFactory : (Scope, ParametersHolder) -> BillingBroadcastMap {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BillingBroadcastMap =
        BillingBroadcastMap(scope.androidContext().packageName)
}

internal object BillingReceiverFactory : (Scope, ParametersHolder) -> BillingReceiverRegistrar {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BillingReceiverRegistrar =
        BillingReceiverRegistrar(scope.androidContext(), scope.get())
}
