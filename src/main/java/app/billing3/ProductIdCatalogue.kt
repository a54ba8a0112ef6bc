/*
 * Groups store product ids by kind and tells whether an id is in one of the three subscription
 * lists; containsProductId does not check user license or add-on ids.
 */
package app.billing3

data class ProductIdCatalogue (
    val advancedWithAdsSubscriptionProductIds: List<String>,
    val advancedSubscriptionProductIds: List<String>,
    val cloudAdvancedSubscriptionProductIds: List<String>,
    val userLicenseProductIds: List<String>,
    val addOnProductIds: List<String>
) {
    /**
     * Is the given productId one of our advanced subscription products?
     */
    fun containsProductId(productId: String): Boolean =
        advancedSubscriptionProductIds.contains(productId) ||
        advancedWithAdsSubscriptionProductIds.contains(productId) ||
        cloudAdvancedSubscriptionProductIds.contains(productId)

}
