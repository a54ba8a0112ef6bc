/*
 * Shows the user's licenses in a pull-to-refresh list and acts as the view half of an MVP pair
 * whose presenter comes from Koin. onViewCreated sets up the list and the refresh gesture, then
 * asks the presenter for all licenses. The presenter answers through the view callbacks: loading,
 * list, empty state, palette, order dialog and navigation. Adapter clicks and the two public
 * methods used by the activity are forwarded to the presenter. Every view change goes through the
 * nullable binding, so callbacks that arrive while no view exists change nothing.
 */
package com.belverel.sw.ion.ui_v2.billing.license_and_addons

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.toolbar.BaseToolbarActivity
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import app.binding.RefreshListBinding
import app.ext.applyTint
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.util.runSafely
import app.haptics.VibrationHelper
import license.LicenseListPresenter as LicensePresenter
import license.LicenseView
import app.billing4.LicenseListAdapter
import app.billing4.LicenseListModel
import app.solar.model.Palette
import mvp.MvpFragment
import org.koin.android.ext.android.get
import app.premium.PremiumCategory
import app.solar.ThemeProvider
import app.billing.terms.TermsDialogFragment

class LicenseListFragment : MvpFragment<LicenseView, LicensePresenter>(), LicenseView {

    companion object {

        fun newInstance(): LicenseListFragment = LicenseListFragment()

    }

    private val orderManager: VibrationHelper = get()
    private val themeRepository: ThemeProvider = get()

    /**
     * Created lazily because it needs requireContext, so the first use must come while the
     * fragment is attached. A null barcode value is ignored instead of being passed to showOrder.
     */
    private val adapter by lazy {
        LicenseListAdapter(
            context = requireContext(),
            haptician = orderManager,
            barcodeClickAction = { it?.let { presenter?.showOrder(it) } },
            buyButtonClickAction = { presenter?.showAddons() },
            pendingOrderClickAction = { presenter?.showLicenseKeyOf() },
        )
    }

    private var binding: RefreshListBinding? = null
    /**
     * This default style applies to order dialogs until showSolarData stores the palette's style.
     */
    private var dialogThemeRes: Int = R.style.AlertDialogTheme

    override fun createPresenter(): LicensePresenter =
        get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RefreshListBinding.inflate(inflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let { binding ->
            binding.recycler.apply {
                // Lays the list out vertically, with an inset divider drawn only when the drawable
                // resolves.
                this.layoutManager = LinearLayoutManager(requireContext()).apply {
                    orientation = RecyclerView.VERTICAL
                }
                val decor = DividerItemDecoration(context, RecyclerView.VERTICAL)
                ContextCompat.getDrawable(
                    context,
                    R.drawable.line_divider_inset
                )?.let { decor.setDrawable(it) }
                addItemDecoration(decor)
                adapter = this@LicenseListFragment.adapter
                setHasFixedSize(true)
            }

            // Pull-to-refresh calls reloadLicenses, while the first load below uses
            // getAllLicenses.
            binding.refreshLayout.setOnRefreshListener {
                presenter?.reloadLicenses()
            }

            presenter?.getAllLicenses()
        }
    }

    override fun showSolarData(palette: Palette) {
        // Stored before the binding check, so dialogs pick up the palette even when no view
        // exists.
        dialogThemeRes = palette.alertDialogStyle

        binding?.let { binding ->
            val theme = themeRepository.theme

            // The spinner colours come from the palette passed in, while the other colours below
            // come from the theme provider.
            binding.refreshLayout.apply {
                setProgressBackgroundColorSchemeColor(theme.backgroundPrimary)
                setColorSchemeColors(palette.foreground)
            }

            (requireActivity() as BaseToolbarActivity)
                .applyThemeColors(theme.themeSetting, theme.backgroundPrimary, theme.foreground)
            adapter.setPalette(palette)
            binding.contentLayout.setBackgroundColor(theme.backgroundPrimary)
            binding.iconView.drawable.applyTint(theme.blue)
            binding.titleView.setTextColor(theme.foreground)
        }
    }

    /**
     * Only the empty layout is faded in; the list is expected to be hidden already by showLoading.
     */
    override fun showEmptyState() {
        binding?.let { binding ->
            binding.titleView.text = getString(R.string.setting_manage_no_subscription)
            binding.emptyLayout.fadeInAndVisible()
        }
    }

    /**
     * Hides both the list and the empty layout; hideLoading brings back only the list, so the
     * empty layout stays hidden unless showEmptyState runs.
     */
    override fun showLoading() {
        binding?.let { binding ->
            binding.refreshLayout.isRefreshing = true
            binding.recycler.fadeOutAndGone()
            binding.emptyLayout.fadeOutAndGone()
        }
    }

    override fun hideLoading() {
        binding?.let { binding ->
            binding.refreshLayout.isRefreshing = false
            binding.recycler.fadeInAndVisible()
        }
    }

    /**
     * Shows the order id, and the positive button hands that same id to the presenter to store.
     */
    override fun showOrderDetails(orderId: String) {
        AlertDialog.Builder(requireContext(), dialogThemeRes)
            .setTitle(R.string.manage_order_alert_title)
            .setMessage(orderId)
            .setPositiveButton(R.string.manage_order_alert_btn_send) { _, _ ->
                presenter?.storeOrderId(orderId)
            }
            .create()
            .show()
    }

    /**
     * Items go to the adapter even without a view; the adapter is reattached and the refresh
     * gesture is enabled again.
     */
    override fun showLicenses(log: List<LicenseListModel>) {
        adapter.setItems(log)
        binding?.let { binding ->
            binding.recycler.adapter = adapter
            binding.emptyLayout.fadeOutAndGone()
            binding.recycler.fadeInAndVisible()
            binding.refreshLayout.isEnabled = true
        }
    }

    override fun showRemoveDialog() {
        // Opens the billing options screen for the license category, with the launch wrapped in
        // runSafely.
        runSafely {
            val intentPurchaseAddon = BillingOptionsActivity.createIntent(
                requireContext(),
                true,
                PremiumCategory.Licenses,
            )
            startActivity(intentPurchaseAddon)
        }
    }

    /**
     * Uses the child fragment manager, so the dialog belongs to this fragment.
     */
    override fun showSupport() {
        TermsDialogFragment
            .create(
                PremiumCategory.Licenses,
                TermsDialogFragment.ButtonAction.Ok
            )
            .show(
                childFragmentManager,
                TermsDialogFragment::class.java.name
            )
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW; Uri.parse does not check the string.
     */
    override fun showLicenseKey(url: String) {
        runSafely {
            val licenseIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            startActivity(licenseIntent)
        }
    }

    /**
     * Called from the activity's menu; it does nothing while the presenter is null.
     */
    fun restorePurchases() {
        presenter?.showSupportOptions()
    }

    /**
     * Called by the activity on resume after a promo code is redeemed; it does nothing while the
     * presenter is null.
     */
    fun refreshLicenses() {
        presenter?.refreshBilling()
    }

}
