/*
 * Shows a fixed list of string labels as a single-choice radio list in an untitled dialog and
 * reports the tapped row's index to a caller callback. The create factory writes the title,
 * labels, current value and callbacks straight onto the instance. onViewCreated turns the labels
 * into row models for OptionsAdapter, and a tap comes back through selectOption, which reports the
 * index and dismisses. A broadcast receiver is registered in onCreate and removed in onDestroy,
 * and it repaints the header and background whenever the device-state update action arrives.
 */
package app.picker

import com.belverel.sw.ion.R

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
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
import app.broadcast.BroadcastRegistrar
import app.haptics.VibrationHelper
import app.solar.ThemeProvider
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import org.koin.android.ext.android.get

class OptionDialogFragment : DialogFragment() {

    private val haptics: VibrationHelper = get()
    private val broadcastMap: IonBroadcastMap = get()
    private val receiverRegistry: BroadcastRegistrar = get()
    private var palette: ThemeProvider = get()

    /**
     * Receives the chosen position, and is set only through create, so a fragment built any other
     * way reports nothing.
     */
    private var optionCallback: ((Int) -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null

    /**
     * Built lazily because requireContext needs an attached fragment. The theme passed here is
     * read once, so later palette broadcasts recolour only the header and background, not the
     * rows.
     */
    private val adapter by lazy {
        OptionsAdapter(requireContext(), haptics, ::selectOption, palette.theme)
    }

    private lateinit var binding: ListHeaderBinding
    private var title: String? = null
    private var labels = arrayOf<String>()
    /**
     * Compared by string equality with each label to mark the checked row, so a value that matches
     * no label leaves every row unchecked.
     */
    private var selectedValue: String? = null

    private val paletteReceiver = object : BroadcastReceiver() {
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

    private fun selectOption(index: Int) {
        // The reported index is the first position that holds the tapped label: with labels [A, B,
        // A], tapping position 2 reports 0.
        selectedValue = labels[index]
        optionCallback?.invoke(labels.indexOf(selectedValue))
        // Dismissing runs onDismiss, so the dismiss callback always fires after the option
        // callback.
        dismiss()
    }

    private fun populateAdapter() {
        val models = mutableListOf<OptionModel>()
        labels.forEachIndexed { index, str ->
            models.add(
                OptionModel.RadioOptionModel(
                    index,
                    str,
                    str == selectedValue
                )
            )
        }

        adapter.setItems(models)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this same instance across configuration changes, which the fields written by
        // create rely on because they are not saved in arguments or state.
        retainInstance = true

        receiverRegistry.registerUpdateReceiver(paletteReceiver)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // Back presses and outside taps cannot close the dialog; it closes through selectOption or
        // when a caller dismisses it.
        isCancelable = false
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ListHeaderBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroy() {
        receiverRegistry.unregisterReceiver(paletteReceiver)
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs before the base class's handling and on every dismissal, including the one that
        // follows a selection.
        dismissCallback?.invoke()
        super.onDismiss(dialog)
    }

    override fun onResume() {
        super.onResume()
        // Moves focus onto the list each time the dialog resumes.
        binding.recyclerView.requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.countView.text = title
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
            // If the divider drawable cannot be loaded, the decoration keeps its default divider.
            if (drawable != null) {
                dividerItemDecoration.setDrawable(drawable)
            }
            addItemDecoration(dividerItemDecoration)
            adapter = this@OptionDialogFragment.adapter
            setHasFixedSize(true)
        }

        // Rows are filled only after the adapter is attached, and colours are applied last.
        populateAdapter()
        applyPalette(binding)
    }

    companion object {

        fun create(
            callback: (Int) -> Unit,
            titleText: String,
            labels: Array<String>,
            currentValue: String,
            onDismiss: (() -> Unit)? = null,
        ): OptionDialogFragment {
            return OptionDialogFragment().also {
                it.title = titleText
                it.labels = labels
                it.selectedValue = currentValue
                it.optionCallback = callback
                it.dismissCallback = onDismiss
            }
        }
    }
}
