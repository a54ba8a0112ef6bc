/*
 * Shows every ThemeSetting entry as a radio list, marks the theme in the current config, and
 * reports the tapped theme along with whether its add-on is unowned. Ownership of the NAVY, VIOLET
 * and RACING_GREEN themes comes from BillingService. It is checked once when the labels are built
 * and again on each tap, and other themes are never gated. Rows are built by populateAdapter in
 * onViewCreated and each carries a colour resolved for its theme. Taps return through selectTheme
 * to the single result callback set by create. A broadcast receiver is registered in onCreate and
 * removed in onDestroy, and it repaints the header and background on the device-state update
 * action.
 */
package app.picker

import com.belverel.sw.ion.R

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListHeaderBinding
import app.billing.BillingService
import app.billing3.ThemeVariant
import app.broadcast.BroadcastRegistrar
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.ext.getFragmentColor
import app.haptics.VibrationHelper
import app.solar.ThemeProvider
import app.solar.ThemeSetting
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import org.koin.android.ext.android.get

class ThemeDialogFragment : DialogFragment() {

    private val haptics: VibrationHelper = get()
    private val broadcastMap: IonBroadcastMap = get()
    private val receiverRegistry: BroadcastRegistrar = get()
    private val themeChecker: BillingService = get()
    private var palette: ThemeProvider = get()
    private val themeRepository: GeneralConfigRepository = get()

    /**
     * The gated flag is true only when the chosen theme is one of the three add-on themes and its
     * add-on is not owned. Storing or refusing the choice is left to this callback.
     */
    private var resultCallback: ((themeSetting: ThemeSetting, gated: Boolean) -> Unit)? = null

    /**
     * Row positions follow this entry order, so a tapped position maps straight back to a
     * ThemeSetting.
     */
    private val themes = ThemeSetting.entries

    // Themes that have not been purchased are marked with an asterisk
    private val themeNames: Array<String> by lazy {
        // Computed once, on first use in populateAdapter, so the asterisks show ownership as it
        // stood at that moment even if it changes while the dialog is open.
        val array = themes.map { theme ->
            if (
                (theme == ThemeSetting.NAVY && hasNavyTheme().not()) ||
                (theme == ThemeSetting.VIOLET && hasVioletTheme().not()) ||
                (theme == ThemeSetting.RACING_GREEN && hasRacingGreenTheme().not())
            ) {
                "${theme.getLabel(requireContext())}*"
            } else {
                theme.getLabel(requireContext())
            }
        }.toTypedArray()
        array
    }

    private val adapter by lazy {
        // Lazy so that requireContext runs only after attach. The row theme is fixed when the
        // adapter is created.
        OptionsAdapter(requireContext(), haptics, ::selectTheme, palette.theme)
    }

    private lateinit var binding: ListHeaderBinding
    /**
     * Each access reads themeRepository.current again, so the marked row follows the config as it
     * is when the rows are built.
     */
    private val themeStore: GeneralConfig
        get() = themeRepository.current
    private val selectedTheme: ThemeSetting
        get() = themeStore.themeSetting

    private val themeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == broadcastMap.widgetUpdateLocalDeviceStateAction) {
                applyPalette(binding)
            }
        }
    }

    private fun applyPalette(binding: ListHeaderBinding) {
        binding.root.setBackgroundColor(palette.theme.backgroundPrimary)
        binding.countView.setTextColor(palette.theme.foreground)
    }

    private fun hasNavyTheme(): Boolean = themeChecker.hasAddOnPrivilege(ThemeVariant.NavyTheme)

    private fun hasRacingGreenTheme(): Boolean = themeChecker.hasAddOnPrivilege(ThemeVariant.RacingGreenTheme)

    private fun hasVioletTheme(): Boolean = themeChecker.hasAddOnPrivilege(ThemeVariant.VioletTheme)

    private fun selectTheme(index: Int) {
        // Maps the position to the entry at the same index: with entries [A, B, C], tapping 1
        // gives B.
        val selected = themes.toTypedArray()[index]
        // Ownership is checked again at tap time instead of being read from the labels, so the
        // flag can differ from the asterisk if ownership changed in the meantime.
        val gated =
            (selected == ThemeSetting.NAVY && hasNavyTheme().not()) ||
            (selected == ThemeSetting.VIOLET && hasVioletTheme().not()) ||
            (selected == ThemeSetting.RACING_GREEN && hasRacingGreenTheme().not())
        resultCallback?.invoke(
            selected,
            gated
        )
        // Dismisses only after reporting; this class takes no dismiss callback.
        dismiss()
    }

    private fun populateAdapter() {
        val models = mutableListOf<OptionModel>()
        // A row is checked when its index equals the current theme's position, which is read from
        // config for each row. With entries [A, B, C] and B current, only row 1 is checked. The
        // row colour comes from getFragmentColor applied to the theme's resource id.
        themes.forEachIndexed { index, theme ->
            models.add(
                OptionModel.RadioOptionModel(
                    index,
                    themeNames[index],
                    index == themes.indexOf(selectedTheme),
                    getFragmentColor(palette.getThemeResourceId(theme))
                )
            )
        }

        adapter.setItems(models)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the instance across configuration changes so that resultCallback, which only
        // create sets, survives.
        retainInstance = true

        receiverRegistry.registerUpdateReceiver(themeReceiver)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // Back presses and outside taps cannot close the dialog; only a selection or the caller
        // closes it.
        isCancelable = false
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ListHeaderBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroy() {
        receiverRegistry.unregisterReceiver(themeReceiver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Gives the list focus on each resume.
        binding.recyclerView.requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.countView.text = getString(R.string.title_theme)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = RecyclerView.VERTICAL
            }
            val dividerItemDecoration = DividerItemDecoration(
                this.context,
                DividerItemDecoration.VERTICAL
            )
            val drawable =
                ContextCompat.getDrawable(this.context, R.drawable.simple_divider_item_decoration)
            // If the divider drawable cannot be loaded, the default divider stays in place.
            if (drawable != null) {
                dividerItemDecoration.setDrawable(drawable)
            }
            addItemDecoration(dividerItemDecoration)
            adapter = this@ThemeDialogFragment.adapter
            setHasFixedSize(true)
        }

        // Rows are built after the adapter is set, and applyPalette then colours the header and
        // background.
        populateAdapter()
        applyPalette(binding)
    }

    companion object {

        fun create(resultCallback: (themeSetting: ThemeSetting, gated: Boolean) -> Unit): ThemeDialogFragment {
            val fragment = ThemeDialogFragment()
            fragment.resultCallback = resultCallback
            return fragment
        }
    }
}
