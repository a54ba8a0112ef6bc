/*
 * Lists a device's battery-level alerts for one profile and acts as the MVP view that the
 * presenter drives. onViewCreated sets up the list and then calls presenter.configure with the
 * profile and device id. The presenter responds through the AlertView methods: it pushes list
 * items, the palette and the device name, and asks for dialogs. Adapter callbacks go back to the
 * presenter for display, removal and rationale. The add dialog reports back through
 * onAlertsChanged when it closes. The connected and device-removed dialogs each finish the hosting
 * activity when dismissed.
 */
package com.belverel.sw.ion.ui_v2.config.battery_level_alerts_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.alert.AlertPresenter
import app.alert.AlertProfile
import app.alert.AlertView
import app.alerts.ui.BatteryLevelAlertModel
import app.alerts.ui.BatteryLevelAlertsAdapter
import app.binding.RecyclerListBinding
import app.extensions.lazyStringArgument
import app.extensions.withArgs
import app.haptics.VibrationHelper
import mvp.MvpFragment
import app.solar.model.Palette
import app.ui.dialog.DeviceConnectDialogFragment
import com.belverel.sw.ion.ui_v2.EMBaseActivity
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import org.koin.android.ext.android.get

class AlertSettingsListFragment : MvpFragment<AlertView, AlertPresenter>(), AlertView {

    companion object {

        /**
         * The argument keys written here are the ones the lazyStringArgument delegates below read
         * back.
         */
        fun newInstance(deviceId: String, deviceName: String, alertProfile: AlertProfile): AlertSettingsListFragment =
            AlertSettingsListFragment().withArgs {
                putString("device_id", deviceId)
                putString("device_name", deviceName)
                putString("mode", alertProfile.name)
            } as AlertSettingsListFragment
    }
    private lateinit var binding: RecyclerListBinding
    private val deviceId: String by lazyStringArgument("device_id")
    private val deviceName: String by lazyStringArgument("device_name")

    private val mode: String by lazyStringArgument("mode")
    private val alertProfile: AlertProfile get() = AlertProfile.valueOf(mode)
    /**
     * The adapter is built lazily, on first use, after vibrationHelper's initializer has run. Its
     * three lambdas forward adapter events to the presenter and do nothing while no presenter is
     * attached.
     */
    private val adapter: BatteryLevelAlertsAdapter by lazy {
        BatteryLevelAlertsAdapter(
            requireContext(),
            alertProfile,
            vibrationHelper,
            { presenter?.onShown() },
            { alertIndex -> presenter?.removeAlert(alertIndex) },
            { presenter?.onRationaleRequested() }
        )
    }
    private val vibrationHelper: VibrationHelper = get()
    /**
     * While non-null, this field marks the connected dialog as showing, and showConnected returns
     * early so no second copy opens.
     */
    private var connectedDialog: AlertDialog? = null
    private fun onConnectedDismissed() {
        // Finishing the activity closes this screen. The field is reset so the guard no longer
        // blocks a new dialog.
        requireActivity().finish()
        connectedDialog = null
    }
    private var removedDialog: AlertDialog? = null

    private fun onDeviceRemovedDismissed() {
        requireActivity().finish()
        removedDialog = null
    }

    private var progressDialog: DeviceConnectDialogFragment? = null

    override fun showProgress() {
        progressDialog?.dismiss()
    }

    override fun hideProgress() {
    }

    override fun showRationale() {
        startActivity(BillingOptionsActivity.createIntent(requireActivity(), false))
    }

    override fun createPresenter(): AlertPresenter = get()

    /**
     * Returns true when no presenter exists; otherwise it defers to the presenter.
     */
    fun shouldRetainPresenter() = presenter?.shouldRetain() ?: true

    override fun showConnected() {
        if (connectedDialog != null) return
        val builder = AlertDialog.Builder(requireContext(), dialogTheme)
        // The dialog cannot be cancelled, so only OK closes it. A null listener still dismisses
        // the dialog, which triggers onConnectedDismissed and finishes the activity.
        connectedDialog = builder.setTitle(R.string.acab_device_connected_title)
            .setMessage(getString(R.string.acab_device_connected_message, deviceName))
            .setCancelable(false)
            .setOnDismissListener { onConnectedDismissed() }
            .setPositiveButton(getString(R.string.ok), null)
            .create().also { it.show() }
    }

    /**
     * Only dialogs built after this call pick up the palette's dialog style. The cast requires the
     * hosting activity to be an EMBaseActivity; otherwise it throws ClassCastException.
     */
    override fun showSolarInfo(palette: Palette) {
        adapter.setPalette(palette)

        dialogTheme = palette.alertDialogStyle
        binding.recyclerView.setBackgroundColor(palette.backgroundPrimary)
        (activity as EMBaseActivity).apply {
            applyThemeColors(
                palette.themeSetting,
                palette.backgroundPrimary,
                palette.foreground
            )
        }
    }

    /**
     * Like showSolarInfo, this relies on the host activity being an EMBaseActivity.
     */
    override fun showDeviceName(name: String) {
        (activity as EMBaseActivity).setToolbarSubtitle(name)
    }

    override fun showAlerts(alerts: List<BatteryLevelAlertModel>) = adapter.setItems(alerts)

    override fun showReset() {
        // Opens the add dialog in the child fragment manager. Closing it in any way calls
        // presenter.onAlertsChanged, which gives the presenter a chance to refresh the list.
        AddAlertDialogFragment.newInstance(deviceId, alertProfile)
            .apply { setOnDismissAction { presenter?.onAlertsChanged() } }
            .show(childFragmentManager, AddAlertDialogFragment::class.java.name)
    }

    // Style resource used for the alert dialogs until a palette is applied
    private var dialogTheme: Int = 2131951955

    override fun showDeviceRemoved() {
        // The same duplicate guard and finish-on-dismiss pattern as showConnected, for a device
        // that has been removed.
        if (removedDialog != null) return
        val builder = AlertDialog.Builder(requireContext(), dialogTheme)
        removedDialog = builder.setTitle(R.string.device_unspecified_device_removed)
            .setMessage(getString(R.string.device_unspecified_device_removed_message, deviceName))
            .setCancelable(false)
            .setOnDismissListener { onDeviceRemovedDismissed() }
            .setPositiveButton(getString(R.string.ok), null)
            .create()
            .also { it.show() }
    }

    override fun finish() = requireActivity().finish()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RecyclerListBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext()).apply { orientation = LinearLayoutManager.VERTICAL }
            // The divider drawable is replaced only when the resource resolves; otherwise the
            // decoration keeps its default divider.
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                ContextCompat.getDrawable(
                    context,
                    R.drawable.division_line_18dp
                )?.also { setDrawable(it) }
            })
            adapter = this@AlertSettingsListFragment.adapter
            setHasFixedSize(true)
        }
        // The presenter is configured last, once the adapter is attached, so any list or palette
        // it pushes has a ready view to land in.
        presenter?.configure(alertProfile, deviceId)
    }
}
