package app.galsalia.purchase

import mvp.BaseView
import app.billing3.ProductOfferModel
import app.display.DisplayItem
import app.premium.PremiumCategory
import app.premium.PremiumFeatureModel
import app.solar.model.Palette

import com.android.billingclient.api.ProductDetails

/**
 * View for product offers and premium plans, built on BaseView.
 */
interface PurchaseView : BaseView {
	fun hideProgress()
	fun showMessage(message: String)
	fun setRefreshInterval(interval: Long)
	fun showEmpty()
	fun setBusy(busy: Boolean)
	/**
	 * Offers are always shown together with one premium category.
	 */
	fun showItems(items: List<ProductOfferModel>, plans: PremiumCategory)
	fun showPlans(plans: List<PremiumFeatureModel>)
	fun refresh()
	fun showError(message: String)
	fun applyPalette(palette: Palette)
	fun selectCategory(category: PremiumCategory)
	fun finish()
	/**
	 * Hands the billing product and its id to the view to begin a purchase.
	 */
	fun startPurchase(category: PremiumCategory, product: ProductDetails, id: String)
	fun showItem(item: DisplayItem, position: Int)
	fun updateCategory(category: PremiumCategory, index: Int)
	fun showConfirmation()
	fun setVisible(visible: Boolean)
	fun setTitle(title: String)
	fun setLoading(loading: Boolean)
	fun dismiss()
}
