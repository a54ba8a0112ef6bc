/*
 * Declares the operations a purchase screen implements on top of BaseView: showing progress,
 * lists, plans, errors and messages, toggling controls, and starting a billing flow from Play
 * Billing ProductDetails; it holds no state or logic.
 */
package app.galsalia.purchase

import mvp.BaseView
import app.billing3.ProductOfferModel
import app.premium.PremiumCategory
import app.premium.PremiumFeatureModel
import app.solar.model.Palette

import com.android.billingclient.api.ProductDetails

interface PurchaseView : BaseView {
	fun hideProgress()
	fun showMessage(message: String)
	fun setRefreshInterval(interval: Long)
	fun showEmpty()
	fun setBusy(busy: Boolean)
	fun showItems(items: List<ProductOfferModel>, plans: PremiumCategory)
	fun showPlans(plans: List<PremiumFeatureModel>)
	fun refresh()
	fun showError(message: String)
	fun showProduct(palette: Palette)
	fun showSubscription(billingOption: PremiumCategory)
	fun finish()
	/**
	 * offerToken may be null, so implementations must handle a billing launch that carries no
	 * offer token.
	 */
	fun launchBilling(billingOption: PremiumCategory, productDetails: ProductDetails, offerToken: String?)
	fun showStatus(range: IntRange, selectedIndex: Int)
	fun showDetail(option: PremiumCategory, discountPercent: Int)
	fun clearList()
	fun setCardVisible(isVisible: Boolean)
	fun showToast(url: String)
	fun setButtonEnabled(enabled: Boolean)
	fun reload()
}
