/*
 * Exposes the billing database's DAO to Koin as a DeviceRepository, using the BillingDatabase
 * resolved from the same scope.
 */
package app.di

import app.devices.store.DeviceRepository
import com.belverel.sw.ion.billing.database.BillingDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PurchaseDaoProvider : (Scope, ParametersHolder) -> DeviceRepository {

    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceRepository {
        val database: BillingDatabase = scope.get()
        return database.getBillingDao()
    }
}
