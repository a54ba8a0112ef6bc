/*
 * Hands Koin the BillingDatabase returned by BillingDatabase.getDatabase, opened against the
 * Android context.
 */
package app.di

import com.belverel.sw.ion.billing.database.BillingDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BillingDatabaseProvider : (Scope, ParametersHolder) -> BillingDatabase {

    override fun invoke(scope: Scope, parameters: ParametersHolder): BillingDatabase {

        // This throws if Koin was started without an Android context.
        val app = scope.androidContext()

        return BillingDatabase.getDatabase(app)
    }
}
