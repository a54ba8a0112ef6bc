/*
 * Supplies Koin with the ProductIdCatalogue, which groups product identifiers into subscription,
 * license and add-on lists.
 */
package app.di

import app.billing3.ProductCatalog
import app.billing3.ProductIdCatalogue
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ProductConfigProvider : (Scope, ParametersHolder) -> ProductIdCatalogue {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ProductIdCatalogue {
        // Only the ads tier uses a literal one-element list; the other four lists come straight
        // from ProductCatalog.
        return ProductIdCatalogue(
            advancedWithAdsSubscriptionProductIds = listOf("energy_monitor_advanced_with_ads"),
            advancedSubscriptionProductIds = ProductCatalog.unlimitedSkus,
            cloudAdvancedSubscriptionProductIds = ProductCatalog.cloudSkus,
            userLicenseProductIds = ProductCatalog.licenseSkus,
            addOnProductIds = ProductCatalog.themeSkus,
        )
    }
}
