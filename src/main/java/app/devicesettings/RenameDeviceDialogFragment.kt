/*
 * Shows a rename dialog for one device and acts as the view side of a presenter that drives it.
 * The device id comes in as a fragment argument. The presenter is asked to select that device when
 * the view is created and again on each resume. It then calls back into the state methods
 * (editable, ready, unavailable, version warning) and the imperative methods that fill the input,
 * set the icon and apply colors. Typed names reach the presenter trimmed, through either the
 * confirm button or the keyboard's done action. Dismissing or cancelling clears the presenter's
 * subscriptions and runs the optional dismiss callback.
 */
package app.devicesettings

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import app.binding.RenameDeviceBinding
import app.core.KeyboardHelper
import app.ext.applyTint
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.tintCompoundDrawables
import app.extensions.withArguments
import app.extensions.lazyStringArgument
import app.haptics.VibrationHelper
import app.scope.scopeOf
import app.solar.model.Palette
import mvp.MvpDialogFragment
import device.DeviceType
import app.devices.DeviceIconMapper

class RenameDeviceDialogFragment : MvpDialogFragment<RenameDeviceView, DeviceSettingsPresenter>(),
        RenameDeviceView {

    /**
     * The confirmation alert now on screen. While it is non-null, showConfirmDialog returns early;
     * onDialogDismissed sets it back to null so a later call can show a new alert.
     */
    private var dialog: AlertDialog? = null
    /**
     * Invoked on every dismiss and every cancel; when null, nothing runs.
     */
    private var dismissCallback: (() -> Unit)? = null

    /**
     * Resolved from this fragment's scope; it gives a light vibration on each state change and has
     * its touch listener attached in onViewCreated.
     */
    private val analytics = scopeOf(this).get<VibrationHelper>()

    fun setDismissCallback(callback: (() -> Unit)?) {
        this.dismissCallback = callback
    }

    /**
     * Builds a plain dialog with no title bar; its content comes from onCreateView rather than
     * from an AlertDialog builder.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(requireActivity()).also { dialog ->
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Assigned in onCreateView; every state and imperative method reads it, so none of them may
     * run before the view exists.
     */
    private lateinit var binding: RenameDeviceBinding

    companion object {
        private const val ARG_DEVICE_ID = "device_id"

        /**
         * Stores the id under ARG_DEVICE_ID so deviceId can read it back from the arguments.
         */
        fun newInstance(deviceId: String): RenameDeviceDialogFragment = RenameDeviceDialogFragment().withArguments {
            putString(ARG_DEVICE_ID, deviceId)
        } as RenameDeviceDialogFragment
    }

    /**
     * Read from the arguments on first access and kept after that.
     */
    private val deviceId by lazyStringArgument(ARG_DEVICE_ID)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RenameDeviceBinding.inflate(inflater)
        return binding.root
    }

    /**
     * The presenter is taken from the scope rather than constructed here.
     */
    override fun createPresenter(): DeviceSettingsPresenter = scopeOf(this).get()

    override fun onResume() {
        super.onResume()
        // Selects the device again on each resume, after the selection already made in
        // onViewCreated.
        presenter?.selectDevice(deviceId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Deferred with post so the keyboard request runs after the input has been attached.
        binding.nameInput.post { focusNameInput() }
        binding.confirmButton.setOnClickListener { submitName(it) }
        analytics.attachTouchListener()
        presenter?.selectDevice(deviceId)
    }

    private fun focusNameInput() {
        KeyboardHelper.showKeyboard(requireContext(), binding.nameInput)
    }

    override fun onNameChanged(newName: String) {

    }

    // region: *State* methods

    override fun showEditable(palette: Palette) {
        // Editable state stops and hides the pulse, enables the input and the blue confirm button,
        // swaps the sync label for the character counter and lets the dialog be cancelled.
        binding.pulsator.stop()
        binding.pulsator.fadeOutAndGone()
        binding.icon.drawable.applyTint(palette.foreground)
        binding.confirmButton.isEnabled = true
        binding.confirmButton.backgroundTintList = ColorStateList.valueOf(palette.blue)
        binding.nameInput.isEnabled = true
        binding.characterLimit.fadeInAndVisible()
        binding.syncStatusLabel.fadeOutAndGone()
        isCancelable = true
        analytics.vibrateLight()
    }

    /**
     * Unlike the editable state, this one keeps the pulse running, greys out and disables the
     * confirm button, and shows the sync label in place of the counter; the input stays enabled.
     */
    override fun showReady(palette: Palette) {
        binding.pulsator.setColor(palette.blue)
        binding.pulsator.start()
        binding.pulsator.fadeInAndVisible()
        binding.icon.drawable.applyTint(palette.foreground)
        binding.confirmButton.isEnabled = false
        binding.confirmButton.backgroundTintList = ColorStateList.valueOf(palette.grey)
        binding.nameInput.isEnabled = true
        binding.characterLimit.fadeOutAndGone()
        binding.syncStatusLabel.run {
            setText(2131887290)
            fadeInAndVisible()
        }
        isCancelable = true
        analytics.vibrateLight()
    }

    /**
     * Looks the same as showReady, except that the input is disabled and the dialog can't be
     * cancelled, so the user stays here until the presenter shows another state.
     */
    override fun showUnavailable(palette: Palette) {
        binding.pulsator.setColor(palette.blue)
        binding.pulsator.start()
        binding.pulsator.fadeInAndVisible()
        binding.icon.drawable.applyTint(palette.foreground)
        binding.confirmButton.isEnabled = false
        binding.confirmButton.backgroundTintList = ColorStateList.valueOf(palette.grey)
        binding.nameInput.isEnabled = false
        binding.characterLimit.fadeOutAndGone()
        binding.syncStatusLabel.run {
            setText(2131887290)
            fadeInAndVisible()
        }
        isCancelable = false
        analytics.vibrateLight()
    }

    /**
     * Swaps in an amber icon, hides the confirm button entirely and puts the minimum version into
     * the amber status label; the dialog stays cancellable.
     */
    override fun showVersionWarning(minimumVersionName: String, palette: Palette) {
        binding.pulsator.stop()
        binding.pulsator.fadeOutAndGone()
        binding.icon.setImageResource(2131231101)
        binding.icon.drawable.applyTint(palette.amber)
        binding.confirmButton.fadeOutAndGone()
        binding.nameInput.isEnabled = false
        binding.characterLimit.fadeOutAndGone()
        binding.syncStatusLabel.run {
            text = getString(2131887088, minimumVersionName)
            setTextColor(palette.amber)
            fadeInAndVisible()
        }
        isCancelable = true
        analytics.vibrateLight()
    }

    // endregion
    // region: *Imperative* methods

    override fun applyPalette(palette: Palette) {
        binding.container.setBackgroundColor(palette.backgroundPrimaryDark)
        binding.titleLabel.setTextColor(palette.foreground)
        binding.titleLabel.setBackgroundColor(palette.backgroundPrimary)
        binding.nameInput.setTextColor(palette.foreground)
        binding.nameInput.setHintTextColor(palette.grey)
        // The text select handle getter exists only from API 29 (Q), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.nameInput.textSelectHandle?.let {
                it.applyTint(palette.blue)
            }
        }
        binding.nameInput.setBackgroundColor(palette.backgroundPrimaryDark)
        binding.nameInput.tintCompoundDrawables(palette.foreground)
        binding.topDivider.setBackgroundColor(palette.divider)
        binding.bottomDivider.setBackgroundColor(palette.divider)
        binding.icon.drawable.applyTint(palette.foreground)
        binding.syncStatusLabel.setTextColor(palette.foreground)
        binding.characterLimit.setTextColor(palette.foreground)
        binding.confirmButton.setTextColor(palette.white)
    }

    override fun setNameHint(hint: String) {
        binding.nameInput.hint = hint
    }

    override fun showNameInput(name: String, maxLength: Int) {
        // The counter reads current/max; for example, a 7-character name with maxLength 20 shows
        // 7/20.
        binding.characterLimit.text = String.format("%d/$maxLength", name.length)
        binding.nameInput.apply {
            inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            isSingleLine = true
            setLines(1)
            setHorizontallyScrolling(false)
            imeOptions = EditorInfo.IME_ACTION_DONE
            setText(name)
            // The length filter is set after setText, so it cuts later typed or pasted text at
            // maxLength but does not trim the initial name.
            filters = arrayOf(InputFilter.LengthFilter(maxLength))

            // Rewrites the counter on every edit, using the maxLength captured in this call.
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    this@RenameDeviceDialogFragment.binding.characterLimit.text =
                        String.format("%d/$maxLength", s.length)
                }

                override fun afterTextChanged(s: Editable) {}
            })

            // Returning true for the done action consumes it, so the keyboard's default handling
            // is skipped; other actions fall through.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter?.renameDevice(binding.nameInput.text.toString().trim())
                    true
                } else {
                    false
                }
            }
        }
    }

    override fun showConfirmDialog(palette: Palette, deviceName: String) {
        if (deviceId != this.deviceId) {
            return
        }
        // Only one confirmation is shown at a time; a repeat call while one is open does nothing.
        if (dialog != null) {
            return
        }

        // The alert can't be cancelled by back or an outside touch. Its positive button has no
        // listener, so pressing it just closes the alert, and that triggers onDialogDismissed.
        val dialog = AlertDialog.Builder(requireContext(), palette.alertDialogStyle)
            .setTitle(2131886395)
            .setMessage(getString(2131886394, deviceName))
            .setCancelable(false)
            .setOnDismissListener(::onDialogDismissed)
            .setPositiveButton(getString(2131887040), null)
            .create()

        dialog.show()
        this.dialog = dialog
    }

    /**
     * Dialog listener for the dismissal.
     */
    private fun onDialogDismissed(dialog: DialogInterface) {
        this.dialog = null
    }

    /**
     * Updates the icon based on the device type.
     */
    override fun showDeviceType(deviceType: DeviceType) {
        val iconRes = DeviceIconMapper.iconFor(deviceType)
        binding.icon.setImageResource(iconRes)
    }

    /**
     * Clears the presenter's subscriptions, notifies the dismiss callback and dismisses the dialog.
     */
    override fun dismiss() {
        presenter?.clearSubscriptions()
        dismissCallback?.invoke()
        super.dismiss()
    }

    /**
     * Cancelling, by back or an outside touch while isCancelable allows it, goes through the same
     * cleanup as dismiss.
     */
    override fun onCancel(dialog: DialogInterface) {
        presenter?.clearSubscriptions()
        dismissCallback?.invoke()
        super.onCancel(dialog)
    }

    /**
     * Same path as the keyboard's done action; the text is trimmed, so "  Lamp " is sent as
     * "Lamp".
     */
    private fun submitName(v: View) {
        presenter?.renameDevice(binding.nameInput.text.toString().trim())
    }

    // endregion
}
