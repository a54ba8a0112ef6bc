/*
 * Shows a consent dialog with accept and decline actions, plus optional links to data-protection
 * and privacy-policy pages whose URLs come from remote config. Callers pass the callbacks through
 * newInstance. Accept runs its callback and then dismisses the dialog. Decline runs its callback
 * from its own button or whenever the dialog is cancelled. The theme provider's palette is applied
 * when the view is created and again on every resume. Link taps log an analytics event before
 * opening the URL in an external viewer.
 */
package com.belverel.sw.ion.ui_v2.auth

import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.analytics.events.AuthEvents
import app.binding.ActionPanelBinding
import app.ext.applyToAll
import app.ext.tintCompoundDrawables
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.haptics.VibrationHelper
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.model.Palette
import analytics.AnalyticsTracker
import org.koin.android.ext.android.get

internal class ConsentDialogFragment : DialogFragment() {

    /**
     * Callbacks are kept in fields, not in the arguments bundle, so they would be lost if the
     * fragment were recreated from saved state.
     */
    private var onAccept: (() -> Unit)? = null
    private var onDecline: (() -> Unit)? = null
    private lateinit var binding: ActionPanelBinding

    /**
     * All four dependencies are resolved from Koin when the fragment is constructed, because they
     * are property initializers.
     */
    private val legalLinks: RemoteConfigManager = get()
    private val analytics: AnalyticsTracker = get()
    private val themeProvider: ThemeProvider = get()
    private val buttonLayout: VibrationHelper = get()

    companion object {
        // Either callback may be null; every invocation uses a safe call, so a missing callback is
        // simply skipped.
        fun newInstance(
            onAccept: (() -> Unit)?,
            onDecline: (() -> Unit)?
        ) = ConsentDialogFragment().apply {
            this.onAccept = onAccept
            this.onDecline = onDecline
        }
    }

    /**
     * The accept button (thirdButton) gets a blue fill with white text, while both link buttons
     * share foreground text and the list-item background.
     */
    private fun applyTheme(binding: ActionPanelBinding, palette: Palette) {
        palette.apply {
            binding.root.setBackgroundColor(backgroundPrimary)
            binding.footerText.setTextColor(foreground)
            binding.titleText.setTextColor(foreground)
            binding.firstDivider.setBackgroundColor(divider)
            binding.secondDivider.setBackgroundColor(divider)
            binding.thirdButton.backgroundTintList = ColorStateList.valueOf(blue)
            binding.thirdButton.setTextColor(white)

            arrayOf(binding.firstButton, binding.secondButton).applyToAll {
                setTextColor(palette.foreground)
                backgroundTintList = ColorStateList.valueOf(listItemBackgroundColor)
                tintCompoundDrawables(palette.foreground)
            }
        }
    }

    /**
     * Intercept touch events outside of the dialog as cancelation
     */
    override fun onCancel(dialog: DialogInterface) {
        // Back presses and outside touches both land here, so cancelling counts as declining; the
        // callback runs before the base handling.
        onDecline?.invoke()
        super.onCancel(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the callback fields across configuration changes.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ActionPanelBinding.inflate(inflater).let {
        // binding is lateinit, so onViewCreated and onResume depend on this assignment having run
        // first.
        binding = it
        it.root
    }

    override fun onResume() {
        super.onResume()
        // Applied again so that a theme change made while the fragment was paused shows when it
        // returns.
        applyTheme(binding, themeProvider.theme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyTheme(binding, themeProvider.theme)

        // A null URL hides the button, so the dialog works with both links, one link or no links
        // configured.
        legalLinks.dataProtectionUrl?.let { url ->
            binding.firstButton.setOnClickListener { onDataProtectionClick(url, it) }
            binding.firstButton.fadeInAndVisible()
        } ?: binding.firstButton.fadeOutAndGone()

        legalLinks.privacyPolicyUrl?.let { url ->
            binding.secondButton.setOnClickListener { onPrivacyPolicyClick(url, it) }
            binding.secondButton.fadeInAndVisible()
        } ?: binding.secondButton.fadeOutAndGone()

        binding.thirdButton.setOnClickListener { onAcceptClick(it) }
        binding.declineButton.setOnClickListener { onDeclineClick(it) }
        buttonLayout.attachTouchListener(binding.firstButton, binding.thirdButton,
            binding.thirdButton, binding.declineButton)
    }

    private fun onDataProtectionClick(url: String, view: View) {
        analytics.logEvents(
            AuthEvents.securityUrlViewed()
        )
        openUrl(url)
    }

    private fun onPrivacyPolicyClick(url: String, view: View) {
        analytics.logEvents(
            AuthEvents.privacyPolicyViewed()
        )
        openUrl(url)
    }

    private fun onAcceptClick(view: View) {
        onAccept?.invoke()
        dismiss()
    }

    private fun onDeclineClick(view: View) {
        // The dialog is not dismissed here, unlike in onAcceptClick.
        onDecline?.invoke()
    }

    private fun openUrl(url: String) {
        try {
            // If no activity handles ACTION_VIEW for this URI, startActivity throws. The catch
            // logs the exception and shows a toast instead of crashing.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            analytics.logException(e)
            Toast.makeText(requireContext(), "No browser installed", Toast.LENGTH_LONG).show()
        }
    }
}
