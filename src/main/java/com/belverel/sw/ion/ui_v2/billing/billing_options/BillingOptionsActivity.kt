/*
 * Shows the premium billing screen: a two-way choice between subscriptions and licenses, a
 * toggleable feature list, a list of purchasable offers and an optional slider. User actions go to
 * a presenter resolved from Koin, and the presenter drives the screen back through the
 * PurchaseView callbacks. Intent extras choose the starting category and whether cloud features
 * are included. onCreate inflates the binding, wires the views and calls initialize on the
 * presenter only on a fresh start. showProduct recolours every view and stores the dialog style
 * that later alerts use; purchases pass through a terms dialog whose dismissal starts the billing
 * flow and closes the screen.
 */
package com.belverel.sw.ion.ui_v2.billing.billing_options

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.BillingService
import com.android.billingclient.api.ProductDetails
import com.belverel.sw.ion.R
import app.binding.SliderFormBinding
import app.ext.booleanExtra
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.setLightStatusBar
import app.ext.tintCompoundDrawables
import app.ext.toggleLightStatusBar
import app.features.FeatureAdapter
import app.time.TimeFormatter
import app.haptics.VibrationHelper
import billing.log.BillingLogger
import mvp.MvpActivity
import app.offer.ui.OfferDialogFragment
import org.koin.android.ext.android.getKoin
import app.premium.PremiumCategory
import app.premium.PremiumFeatureModel
import app.billing3.ProductOfferModel
import app.galsalia.purchase.PurchasePresenter
import app.galsalia.purchase.PurchaseView
import app.remoteconfig.RemoteConfigManager
import subscription.PlanAdapter
import app.billing.terms.TermsDialogFragment
import app.solar.model.Palette

class BillingOptionsActivity : MvpActivity<PurchaseView, PurchasePresenter>(), PurchaseView {

	/**
	 * Records whether the light status bar flag is currently applied, so showProduct calls
	 * setLightStatusBar or toggleLightStatusBar only when the palette's darkness changes; starting
	 * false means the first light palette always applies it.
	 */
	private var lightStatusBar = false
	/**
	 * The default style applies to any alert built before showProduct replaces it with the
	 * palette's alertDialogStyle.
	 */
	private var dialogTheme = R.style.Energy_AlertDialog

	/**
	 * These Koin lookups run as property initializers, so they resolve when the activity object is
	 * constructed, before onCreate.
	 */
	private val vibrationHelper: VibrationHelper = getKoin().get()
	private val billingService: BillingService = getKoin().get()
	private val remoteConfigManager: RemoteConfigManager = getKoin().get()

	/**
	 * The key must match the one written by createIntent; the value is read only through
	 * includeCloudFeatures().
	 */
	private val includeCloudLazy = booleanExtra("include_cloud_features")
	/**
	 * Deferred so the intent is read on first use rather than at construction; a missing extra
	 * yields Subscriptions, and a string that is not an enum name makes valueOf throw
	 * IllegalArgumentException.
	 */
	private val optionLazy = lazy {
		intent?.extras?.getString("show_licenses_first")
				?.let { PremiumCategory.valueOf(it) }
				?: PremiumCategory.Subscriptions
	}

	private fun includeCloudFeatures(): Boolean {
		return includeCloudLazy.value
	}

	private fun initialOption(): PremiumCategory {
		return optionLazy.value
	}

	/**
	 * Maps the two radio ids to categories; any other checked id, including -1 when the group is
	 * cleared, is ignored.
	 */
	private fun attachBillingOptionListener() {
		binding.optionGroup.setOnCheckedChangeListener { _, checkedId ->
			when (checkedId) {
				R.id.optionOne -> presenter?.selectBillingOption(PremiumCategory.Subscriptions)
				R.id.optionTwo -> presenter?.selectBillingOption(PremiumCategory.Licenses)
			}
		}
	}

	private fun detachBillingOptionListener() {
		binding.optionGroup.setOnCheckedChangeListener(null)
	}

	/**
	 * Assigned in onCreate before setupViews; every view callback and presenter callback relies on
	 * it being set by then.
	 */
	private lateinit var binding: SliderFormBinding
	private lateinit var featureAdapter: FeatureAdapter
	private lateinit var offersAdapter: PlanAdapter

	private fun setupFeatures() {
		// Each toggle forwards the feature id and its new selected state to the presenter.
		featureAdapter = FeatureAdapter(this, haptician = vibrationHelper) { featureId, isSelected ->
			presenter?.onFeatureToggled(featureId, isSelected)
		}
		binding.itemList.apply {
			layoutManager = LinearLayoutManager(this@BillingOptionsActivity)
					.apply { orientation = LinearLayoutManager.VERTICAL }
			adapter = featureAdapter
		}
	}

	private fun setupOffers() {
		// Tapping an offer hands its name, ProductDetails and offer token to the presenter, which
		// may answer with launchBilling.
		offersAdapter = PlanAdapter(this, vibrationHelper) { offer: ProductOfferModel ->
			presenter?.onProductSelected(
					offer.offerName,
					offer.productDetails,
					offer.offerToken
			)
		}
		binding.offersRecycler.apply {

			layoutManager = LinearLayoutManager(this@BillingOptionsActivity)
					.apply { orientation = LinearLayoutManager.VERTICAL }

			addItemDecoration(
					DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
						// The custom divider replaces the default only when the drawable resolves;
						// otherwise the default divider drawable stays.
						ContextCompat.getDrawable(context, R.drawable.app_divider)?.let { setDrawable(it) }
					}
			)

			adapter = offersAdapter
		}
	}

	/**
	 * Both adapters must exist before showDetail and before the presenter pushes data, because
	 * showItems, showPlans and showProduct use the lateinit adapters directly.
	 */
	private fun setupViews() {

		setupFeatures()
		setupOffers()

		binding.previewImage.setOnClickListener { presenter?.close() }
		binding.iconImage.setOnClickListener { presenter?.onSubscriptionClicked() }
		// Checks the radio button for the intent's category and attaches the option listener; the
		// remote-config discount only appears in the subtitle for Licenses.
		showDetail(initialOption(), remoteConfigManager.userLicenseOffersDiscountPercentage)

		binding.learnMoreAboutPricingLabel.setOnClickListener { presenter?.openWebsite() }

		vibrationHelper.attachTouchListener(
				binding.previewImage,
				binding.optionTwo,
				binding.optionOne,
				binding.learnMoreAboutPricingLabel
		)
	}

	override fun createPresenter(): PurchasePresenter {
		return getKoin().get()
	}

	/**
	 * Treated as the purchase-completed signal: a long toast is shown and the screen is closed.
	 */
	override fun hideProgress() {
		Toast.makeText(this, R.string.info_upgrade_pro_completed, Toast.LENGTH_LONG).show()
		finish()
	}

	/**
	 * The single button carries the cancel label but still calls showPurchaseToken on the
	 * presenter.
	 */
	override fun showMessage(vendor: String) {
		AlertDialog.Builder(this, dialogTheme)
				.setTitle(R.string.alert_error_billing_title)
				.setMessage(getString(R.string.alert_error_billing_message, vendor))
				.setPositiveButton(getString(R.string.action_cancel)) { _, _ -> presenter?.showPurchaseToken() }
				.create()
				.show()
	}

	/**
	 * Not cancelable, so the user must press the yes button, which only dismisses; the interval
	 * text comes from TimeFormatter.format.
	 */
	override fun setRefreshInterval(interval: Long) {
		AlertDialog.Builder(this, dialogTheme)
				.setTitle(R.string.alert_refresh_title)
				.setMessage(
						getString(
								R.string.alert_refresh_message,
								TimeFormatter.format(interval)
						)
				)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.action_yes), null)
				.create()
				.show()
	}

	override fun showEmpty() {
		OfferDialogFragment
				.create()
				.show(supportFragmentManager, OfferDialogFragment::class.java.name)
	}

	override fun setBusy(isBusy: Boolean) {
		binding.optionOne.isVisible = isBusy
	}

	/**
	 * With offers, the unavailable label fades out and the recycler fades in; with none, the
	 * recycler hides and the label text is picked by category, while any other category keeps
	 * whatever text the label already had.
	 */
	override fun showItems(subscriptionTypes: List<ProductOfferModel>, option: PremiumCategory) {
		if (subscriptionTypes.isNotEmpty()) {
			binding.planUnavailableLabel.fadeOutAndGone()
			offersAdapter.setItems(subscriptionTypes)
			binding.offersRecycler.fadeInAndVisible()
		} else {
			binding.offersRecycler.fadeOutAndGone()

			when (option) {
				PremiumCategory.Subscriptions -> binding.planUnavailableLabel.text =
						getString(R.string.dialog_empty_subscription_message)
				PremiumCategory.Licenses -> binding.planUnavailableLabel.text =
						getString(R.string.dialog_empty_license_message)
				else -> Unit
			}

			binding.planUnavailableLabel.fadeInAndVisible()
		}
	}

	override fun showPlans(items: List<PremiumFeatureModel>) {
		featureAdapter.submitItems(items)
	}

	override fun refresh() {
		binding.freeTrialLabel.fadeOutAndGone()
	}

	override fun showError(title: String) {
		binding.actionText.text = title
	}

	/**
	 * Every row depends on the palette, so both adapters are fully redrawn after the new palette
	 * is set.
	 */
	override fun showProduct(palette: Palette) {

		dialogTheme = palette.alertDialogStyle

		featureAdapter.palette = palette
		featureAdapter.notifyDataSetChanged()

		offersAdapter.palette = palette
		offersAdapter.notifyDataSetChanged()

		if (binding.root == null) return

		// Both branches set the same status bar colour; only the light-icon flag differs, and
		// lightStatusBar keeps the toggle from firing twice for the same state.
		if (palette.themeSetting.isDark) {
			window.statusBarColor = palette.backgroundPrimary
			if (lightStatusBar) {
				toggleLightStatusBar()
				lightStatusBar = false
			}
		} else {
			window.statusBarColor = palette.backgroundPrimary
			if (!lightStatusBar) {
				setLightStatusBar()
				lightStatusBar = true
			}
		}

		binding.previewImage.setColorFilter(palette.foreground)
		binding.iconImage.setColorFilter(palette.foreground)
		binding.containerView.setBackgroundColor(palette.backgroundPrimary)
		binding.actionText.setTextColor(palette.foreground)
		binding.freeTrialLabel.setTextColor(palette.blue)
		binding.optionTwo.setTextColor(palette.foreground)
		binding.optionOne.setTextColor(palette.foreground)
		CompoundButtonCompat.setButtonTintList(binding.optionTwo, ColorStateList.valueOf(palette.blue))
		CompoundButtonCompat.setButtonTintList(binding.optionOne, ColorStateList.valueOf(palette.blue))
		binding.titleText.setTextColor(palette.foreground)
		binding.cardContainer.setBackgroundColor(palette.listItemBackgroundColor)
		binding.footerText.setTextColor(palette.blue)
		binding.subtitleText.setTextColor(palette.foreground)
		binding.captionText.setTextColor(palette.blue)
		binding.planUnavailableLabel.setTextColor(palette.foreground)
		binding.planUnavailableLabel.tintCompoundDrawables(palette.foreground)
		binding.learnMoreAboutPricingLabel.setTextColor(palette.blue)
		binding.learnMoreAboutPricingLabel.tintCompoundDrawables(palette.blue)
	}

	override fun showSubscription(billingOption: PremiumCategory) {
		TermsDialogFragment.create(billingOption, TermsDialogFragment.ButtonAction.Ok)
				.show(supportFragmentManager, TermsDialogFragment::class.java.name)
	}

	/**
	 * The billing flow starts only when the terms dialog is dismissed, and the activity finishes
	 * right after launching it.
	 */
	override fun launchBilling(billingOption: PremiumCategory, productDetails: ProductDetails, offerToken: String?) {
		val dialog = TermsDialogFragment.create(billingOption, TermsDialogFragment.ButtonAction.AcceptAndContinue)
		dialog.setOnDismissAction {
			billingService.launchBillingFlow2(this, productDetails, offerToken)
			finish()
		}
		dialog.show(supportFragmentManager, TermsDialogFragment::class.java.name)
	}

	/**
	 * The slider is optional in the binding; when absent only the title text is set. Its value is
	 * assigned before the change listener is added, so this initial assignment does not reach the
	 * presenter.
	 */
	override fun showStatus(range: IntRange, selectedIndex: Int) {

		binding.valueSlider?.also { sliderView ->
			sliderView.valueFrom = range.first.toFloat()
			sliderView.valueTo = range.last.toFloat()
			sliderView.stepSize = 3f
			sliderView.setLabelFormatter { value: Float ->
				value.toString()
			}
			sliderView.value = selectedIndex.toFloat()
			// The float value is truncated to an int for both the plural title and the presenter
			// index; for example, 7.0 gives the quantity 7 and index 7.
			sliderView.addOnChangeListener { _, value, _ ->
				BillingLogger.log("Slider value = $value")

				binding.titleText.text = sliderView.resources
						.getQuantityString(
								R.plurals.label_premium_slider_value,
								value.toInt(),
								value.toInt()
						)

				presenter?.setSelectedIndex(index = value.toInt())
			}
		}

		// Needed because the listener above did not run for the initial value, so the title is set
		// here from selectedIndex.
		binding.titleText.text = resources.getQuantityString(
				R.plurals.label_premium_slider_value,
				selectedIndex,
				selectedIndex
		)
	}

	/**
	 * Subscriptions shows the yearly-plan subtitle; Licenses formats discountPercent into its
	 * message; other categories change nothing but still re-attach the listener.
	 */
	override fun showDetail(option: PremiumCategory, discountPercent: Int) {
		// checking programmatically must not notify the presenter
		detachBillingOptionListener()

		when (option) {
			PremiumCategory.Subscriptions -> {
				binding.optionGroup.check(R.id.optionOne)
				binding.subtitleText.text = getString(R.string.section_yearly_plan)
			}
			PremiumCategory.Licenses -> {
				binding.optionGroup.check(R.id.optionTwo)
				binding.subtitleText.text = getString(R.string.billing_plan_message, discountPercent)
			}
			else -> Unit
		}

		attachBillingOptionListener()
	}

	/**
	 * Yes switches the presenter to Subscriptions; cancel calls showPurchaseToken. The dialog
	 * cannot be dismissed without choosing one of them.
	 */
	override fun clearList() {
		AlertDialog.Builder(this, dialogTheme)
				.setTitle(R.string.alert_error_clear_title)
				.setMessage(getString(R.string.alert_error_clear_message))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.action_yes)) { _, _ -> presenter?.selectBillingOption(PremiumCategory.Subscriptions) }
				.setNegativeButton(getString(R.string.action_cancel)) { _, _ -> presenter?.showPurchaseToken() }
				.create()
				.show()
	}

	override fun setButtonEnabled(enabled: Boolean) {
		binding.iconImage.isVisible = enabled
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = SliderFormBinding.inflate(layoutInflater)

		setContentView(binding.root)

		setupViews()

		// On recreation with saved state the presenter is not initialized again; only a fresh
		// launch passes the intent's category and cloud flag.
		savedInstanceState ?: presenter?.initialize(initialOption(), includeCloudFeatures())
	}

	/**
	 * Any failure to start a viewer for the URL, such as no matching activity, is caught and
	 * reported with a toast instead of crashing.
	 */
	override fun showToast(url: String) {
		try {
			startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
		} catch (e: Exception) {
			Toast.makeText(this, "No browser installed", Toast.LENGTH_LONG).show()
		}
	}

	override fun setCardVisible(isVisible: Boolean) {
		binding.cardContainer.isVisible = isVisible
	}

	override fun reload() {
		binding.freeTrialLabel.fadeInAndVisible()
	}

	companion object {

		/**
		 * The extra keys must match the ones read above, and the category is stored by enum name
		 * so valueOf can restore it.
		 */
		fun createIntent(
				context: Context,
				includeCloudFeatures: Boolean,
				billingOption: PremiumCategory = PremiumCategory.Subscriptions
		): Intent {
			return Intent(context, BillingOptionsActivity::class.java)
					.putExtra("include_cloud_features", includeCloudFeatures)
					.putExtra("show_licenses_first", billingOption.name)
		}
	}
}
