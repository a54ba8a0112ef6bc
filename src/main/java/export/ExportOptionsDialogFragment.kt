/*
 * Bottom sheet that lets the user pick an export file format and reports the choice through the
 * listener set with setOnExportListener. Once the view exists, each format button calls the
 * listener with the matching export2 format and then dismisses the sheet. The formats info card is
 * shown or hidden depending on whether remote config supplies a URL. Every control is coloured
 * from the current theme. A label reflects the shared FileExportRewardStore flag that
 * RewardedAdDialogFragment sets after an ad reward, and a layout listener keeps the sheet fully
 * expanded.
 */
package export

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.view.isVisible
import app.ads.FileExportRewardStore
import app.analytics.events.PorterEvents
import app.binding.ListItemDetailBinding
import app.core.AppLog
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.tintCompoundDrawables
import app.extensions.withArgs
import app.haptics.VibrationHelper
import export2.ExportFormat as ExportFileType
import app.remoteconfig.RemoteConfigManager
import app.scope.scopeOf
import app.solar.ThemeProvider
import analytics.AnalyticsTracker
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ExportOptionsDialogFragment : BottomSheetDialogFragment() {

    // Dependencies
    private val settings: RemoteConfigManager = scopeOf(this).get(RemoteConfigManager::class, null, null)
    private val themeProvider: ThemeProvider = scopeOf(this).get(ThemeProvider::class, null, null)
    private val analytics: AnalyticsTracker = scopeOf(this).get(AnalyticsTracker::class, null, null)
    private val viewUtils: VibrationHelper = scopeOf(this).get(VibrationHelper::class, null, null)
    private val prefs: FileExportRewardStore = scopeOf(this).get(FileExportRewardStore::class, null, null)

    /**
     * Assigned in onCreateView. Reading it before then throws
     * UninitializedPropertyAccessException, so onViewCreated and applyTheme depend on that order.
     */
    private lateinit var binding: ListItemDetailBinding

    /**
     * Held only in this field, not in the arguments, so after the fragment is recreated it is null
     * until setOnExportListener is called again. Until then the click handlers dismiss without
     * reporting anything.
     */
    private var onExportSelected: ((ExportFileType) -> Unit)? = null

    companion object {

        private const val MODE_KEY = "mode"

        /**
         * Stores the enum name as a string. The mode property turns it back with valueOf, which
         * throws IllegalArgumentException for a name that is not a constant of the nested
         * ExportFormat.
         */
        fun newInstance(mode: ExportFormat): ExportOptionsDialogFragment {
            return ExportOptionsDialogFragment().withArgs {
                putString(MODE_KEY, mode.name)
            } as ExportOptionsDialogFragment
        }
    }

    /**
     * Null when the fragment has no arguments or no mode entry, for example when it was built with
     * the constructor instead of newInstance.
     */
    private val mode: ExportFormat? by lazy {
        arguments?.getString(MODE_KEY)?.let {
            ExportFormat.valueOf(it)
        }
    }

    /**
     * A separate type from export2.ExportFormat, which is imported as ExportFileType and is the
     * type handed to the export listener.
     */
    enum class ExportFormat {
        BatteryLog
    }

    /**
     * We create the Dialog instance here; NO UI touches yet.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireActivity())
        // requestFeature has to run before the window gets its content, so it is called here as
        // soon as the dialog exists.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // ONLY inflation of views
        binding = ListItemDetailBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is never removed, so expandSheet runs after every layout pass. This keeps
        // the sheet fully expanded rather than at its collapsed peek height, even when the content
        // size changes.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            expandSheet()
        }

        val url = settings.fileFormatsUrl

        // With a URL the card is shown and its button opens that URL; with null the card is
        // hidden. The two branches are exclusive.
        url?.let {
            binding.formatsInfoButton.setOnClickListener {
                onFormatsInfoClicked(url)
            }
            binding.infoCard.fadeInAndVisible()
        }
        if (url == null) {
            binding.infoCard.fadeOutAndGone()
        }

        binding.apply {
            exportTxtButton.setOnClickListener(::onTxtClicked)
            exportCsvButton.setOnClickListener(::onCsvClicked)
            exportJsonButton.setOnClickListener(::onJsonClicked)
            // The label mirrors the reward flag only at view creation and is not refreshed if the
            // flag changes while the sheet is open.
            labelEight.isVisible = prefs.hasFileExportReward

            if (shouldShowDebug()) {
                debugLayout.fadeInAndVisible()
                exportAI48HourJsonButton.setOnClickListener(::onDebugAi48Clicked)
                exportAI30DayJsonButton.setOnClickListener(::onDebugAi30Clicked)
            } else {
                debugLayout.fadeOutAndGone()
            }

            viewUtils.attachTouchListener(
                exportTxtButton,
                exportCsvButton,
                exportJsonButton,
                formatsInfoButton,
                exportAI48HourJsonButton,
                exportAI30DayJsonButton
            )

            applyTheme(this)
        }
    }

    private fun applyTheme(
        binding: ListItemDetailBinding
    ) {
        val t = themeProvider.theme

        // Background for footer
        binding.footerLayout.setBackgroundColor(t.backgroundPrimaryDark)
        binding.cardSecond.setCardBackgroundColor(t.divider)

        binding.footerText.setTextColor(t.foreground)

        binding.formatsInfoButton.setTextColor(t.foreground)
        binding.formatsInfoButton.tintCompoundDrawables(t.blue)
        binding.formatsInfoButton.setBackgroundColor(t.backgroundPrimary)

        // Buttons (TXT, CSV, JSON)
        binding.exportTxtButton.setTextColor(t.foreground)
        binding.exportTxtButton.tintCompoundDrawables(t.blue)
        binding.exportTxtButton.setBackgroundColor(t.backgroundPrimary)

        binding.exportCsvButton.setTextColor(t.foreground)
        binding.exportCsvButton.tintCompoundDrawables(t.blue)
        binding.exportCsvButton.setBackgroundColor(t.backgroundPrimary)

        binding.exportJsonButton.setTextColor(t.foreground)
        binding.exportJsonButton.tintCompoundDrawables(t.blue)
        binding.exportJsonButton.setBackgroundColor(t.backgroundPrimary)

        binding.labelEight.setTextColor(t.blue)

        // The debug buttons and the header label use amber for both text and icon tint, whereas
        // the standard format buttons use blue.
        val textColor = t.amber
        binding.labelOne.setTextColor(textColor)
        binding.headerCard.setCardBackgroundColor(t.divider)

        binding.exportAI48HourJsonButton.setTextColor(textColor)
        binding.exportAI48HourJsonButton.tintCompoundDrawables(textColor)
        binding.exportAI48HourJsonButton.setBackgroundColor(t.backgroundPrimary)

        binding.exportAI30DayJsonButton.setTextColor(textColor)
        binding.exportAI30DayJsonButton.tintCompoundDrawables(textColor)
        binding.exportAI30DayJsonButton.setBackgroundColor(t.backgroundPrimary)
    }

    // The build check runs, but the debug options always stay hidden
    private fun shouldShowDebug(): Boolean {
        if (AppLog.isAiLoggingEnabled()) {
            isCcBuild()
        }
        return false
    }

    /**
     * False when the fragment has no context, because the null-safe chain is compared to true.
     */
    private fun isCcBuild(): Boolean =
        context?.packageName?.endsWith(".cc") == true


    // =====================================
    // Sub-components / helpers
    // =====================================

    private fun expandSheet() {
        // Looks up the container that BottomSheetDialog creates under the Material id
        // design_bottom_sheet. The dialog is already built by onCreateDialog before any layout
        // pass reaches this.
        val bottomSheet = dialog!!.findViewById<View>(
            R.id.design_bottom_sheet
        ) as FrameLayout
        BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun onFormatsInfoClicked(url: String) {
        openUrl(url)
        analytics.logEvents(PorterEvents.porterFileFormatsUrlViewed())
    }

    private fun onTxtClicked(view: View) {
        onExportSelected?.invoke(ExportFileType.TXT)
        dismiss()
    }

    private fun onCsvClicked(view: View) {
        onExportSelected?.invoke(ExportFileType.CSV)
        dismiss()
    }

    private fun onJsonClicked(view: View) {
        onExportSelected?.invoke(ExportFileType.JSON)
        dismiss()
    }

    private fun onDebugAi48Clicked(view: View) {
        onExportSelected?.invoke(ExportFileType.DEBUG_AI_48_HOUR_JSON)
        dismiss()
    }

    private fun onDebugAi30Clicked(view: View) {
        onExportSelected?.invoke(ExportFileType.DEBUG_AI_30_DAY_JSON)
        dismiss()
    }

    private fun openUrl(url: String) {
        try {
            // startActivity throws ActivityNotFoundException when no app handles the VIEW intent.
            // That exception, and any other, is logged and shown as a toast instead of crashing.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            analytics.logException(e)
            Toast.makeText(requireContext(), "No browser installed", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Passing null clears the listener, after which format clicks only dismiss the sheet.
     */
    fun setOnExportListener(listener: ((ExportFileType) -> Unit)?) {
        onExportSelected = listener
    }
}
