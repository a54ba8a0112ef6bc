/*
 * Shows a dialog with a button that opens the system screen for granting this app exact-alarm
 * scheduling, a button that opens a privacy-policy page in a browser, and a caption that closes
 * the dialog. Its dependencies are resolved from Koin when the fragment instance is built. The
 * layout is inflated in onCreateView, and onViewCreated then wires the click listeners and theme
 * colors onto it. If no browser can open the page, the error is logged and shown as a toast
 * instead of propagating.
 */
package com.belverel.sw.ion.ui_v2.config.accuracy_and_efficiency

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import analytics.AnalyticsTracker
import app.billing.BillingService
import com.belverel.sw.ion.R
import app.binding.ButtonBarBinding
import app.extensions.withArgs
import app.haptics.VibrationHelper
import org.koin.android.ext.android.get
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider

class ExactAlarmsPermissionDialogFragment : DialogFragment() {
    /**
     * Assigned in onCreateView. Reading it earlier throws UninitializedPropertyAccessException, so
     * it may only be used from onViewCreated onward.
     */
    private lateinit var binding: ButtonBarBinding
    private val appConfig: RemoteConfigManager = get()
    private val subscriptionRepo: AnalyticsTracker = get()
    private val themeProvider: ThemeProvider = get()
    private val eventLogger: VibrationHelper = get()
    private val startupTasks: BillingService = get()

    /**
     * Copies the current theme's colors onto the button bar. The left button gets the blue tint
     * and the right button the list-item background, so the two buttons look different in every
     * theme.
     */
    private fun applyTheme(buttons: ButtonBarBinding) {
        val colors = themeProvider.theme

        with(buttons) {
            contentLayout.setBackgroundColor(colors.backgroundPrimary)
            footerText.setTextColor(colors.foreground)

            subCaptionText.setTextColor(colors.foreground)
            rightButton.backgroundTintList =
                ColorStateList.valueOf(colors.listItemBackgroundColor)
            rightButton.setTextColor(colors.foreground)

            leftButton.backgroundTintList = ColorStateList.valueOf(colors.blue)
            captionText.setTextColor(colors.foreground)
        }
    }

    companion object {
        /**
         * Builds the fragment through withArgs with an empty argument block and casts the result
         * back to this type for callers.
         */
        fun create() =
            ExactAlarmsPermissionDialogFragment().withArgs { } as ExactAlarmsPermissionDialogFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, including re-creation after a configuration change, because
        // onCreate is called again then.
        startupTasks.restorePurchases()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ButtonBarBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.leftButton.setOnClickListener {
            openExactAlarmSettings()
        }

        binding.rightButton.setOnClickListener {
            val privacyUrl =
                appConfig.privacyPolicyUrl ?: "https://app-vendor.example/energy-monitor-privacy-policy/"
            openUrl(privacyUrl)
        }

        binding.captionText.setOnClickListener {
            dismiss()
        }
        eventLogger.attachTouchListener()
        // Runs last, after binding has been set in onCreateView.
        applyTheme(binding)
    }

    private fun openExactAlarmSettings() {
        // The package: URI points the settings screen at this app's own entry. requireActivity
        // throws if the fragment is not attached.
        val intent = Intent(
            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
            Uri.parse("package:${requireActivity().packageName}")
        )
        startActivity(intent)
        // Dismisses right after launching settings, so the dialog is gone when the user returns.
        dismiss()
    }

    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            subscriptionRepo.logException(e)
            val original = getString(R.string.error_open_browser, url)
            Toast.makeText(requireActivity(), original, Toast.LENGTH_LONG).show()
        }
    }
}
