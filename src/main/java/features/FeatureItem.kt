/*
 * A DialogFragment that shows an icon, a title and a message, taken from resource ids stored in
 * its arguments by create. Up to two buttons can be added by chaining withNeutralAction and
 * withPositiveAction before the dialog is shown. onCreateDialog reads the ids back and adds a
 * button only for each action that was set.
 */
package features

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.extensions.withArgs

/**
 * Dialog describing a paid feature: icon, title and description, with optional neutral and
 * positive actions.
 */
class FeatureItem : DialogFragment() {
    /**
     * Each getter reads the arguments on every access. requireArguments throws
     * IllegalStateException when there are none, so instances have to come from create.
     */
    private val iconLight get() = requireArguments().getInt(KEY_ICON)
    private val titleId get() = requireArguments().getInt(KEY_TITLE)
    private val detailId get() = requireArguments().getInt(KEY_DETAIL)
    /**
     * The neutral action runs with this fragment as its receiver, so it can call dismiss or other
     * members; the positive action gets no receiver.
     */
    private var neutralAction: Pair<String, FeatureItem.() -> Unit>? = null
    private var positiveAction: Pair<String, () -> Unit>? = null

    /**
     * Returns this fragment so calls can chain after create. Calling it again replaces the earlier
     * label and action, and it only has an effect if called before onCreateDialog.
     */
    fun withNeutralAction(label: String, action: FeatureItem.() -> Unit) = apply { neutralAction = label to action }

    fun withPositiveAction(label: String, action: () -> Unit) = apply { positiveAction = label to action }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setIcon(iconLight)
            .setTitle(titleId)
            .setMessage(detailId)
        // Each Pair is split into its label and its lambda. AlertDialog dismisses itself after a
        // button's listener runs.
        neutralAction?.let { (label, action) -> builder.setNeutralButton(label) { _, _ -> action() } }
        positiveAction?.let { (label, action) -> builder.setPositiveButton(label) { _, _ -> action() } }
        return builder.create()
    }

    companion object {
        private const val KEY_ICON = "icon_light"
        private const val KEY_TITLE = "title_id"
        private const val KEY_DETAIL = "detail_id"

        /** The resource ids go in the arguments, so a recreated dialog shows them again. */
        fun create(iconLight: Int, titleId: Int, detailId: Int) = FeatureItem().withArgs {
            putInt(KEY_ICON, iconLight)
            putInt(KEY_TITLE, titleId)
            putInt(KEY_DETAIL, detailId)
        }
    }
}
