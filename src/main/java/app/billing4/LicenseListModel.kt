/*
 * Describes the rows of the license list as a sealed class. Each subclass passes its own fixed
 * view-type constant to the base, so the adapter can map a row to a layout without checking its
 * class. The six constants must stay distinct, since the adapter both matches and casts by them.
 */
package app.billing4

sealed class LicenseListModel(
    val type: Int,
) {
    companion object {
        const val TEXT_TYPE = 0
        const val LICENSE_TYPE = 1
        const val THEME_TYPE = 2
        const val REMOVE_ADS_TYPE = 3
        const val BUY_BUTTON_TYPE = 4
        const val PENDING_ORDER_TYPE = 5
    }

    /**
     * The title defaults to null, so a divider can be built without any text.
     */
    class DividerModel(
        val title: String? = null
    ) : LicenseListModel(TEXT_TYPE)

    class UserLicenseModel(
        val title: String?,
        val orderTypeCode: String,
        val deviceQuota: String,
        val validFromLabel: String,
        val expiryLabel: String,
    ) : LicenseListModel(LICENSE_TYPE)

    class ThemeAddOnModel(
        val title: String?,
        val orderTypeCode: String,
        val validFromLabel: String,
        val expiryLabel: String,
        val theme: ThemeOption,
    ) : LicenseListModel(THEME_TYPE) {
        /**
         * The theme an add-on covers; AllThemes is its own value, not a combination of the other
         * three.
         */
        enum class ThemeOption {
            Navy,
            Violet,
            RacingGreen,
            AllThemes,
        }
    }

    class RemoveAdsAddOnModel(
        val title: String?,
        val orderTypeCode: String,
        val validFromLabel: String,
        val expiryLabel: String,
    ) : LicenseListModel(REMOVE_ADS_TYPE)

    class BuyButtonModel(
        val label: String?
    ) : LicenseListModel(BUY_BUTTON_TYPE)

    class PendingOrderModel(val orderProvider: String) : LicenseListModel(PENDING_ORDER_TYPE)
}
