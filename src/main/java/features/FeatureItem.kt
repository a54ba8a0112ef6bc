/*
 * Built by create, configured through the chaining with-methods, then shown as an AlertDialog
 * assembled in onCreateDialog. All settings live in plain fields that are read there.
 */
package features

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Dialog describing a paid feature: icon, title and description, with optional neutral and
 * positive actions.
 */
class FeatureItem : DialogFragment() {
    private var iconLight = 0
    private var titleId = 0
    private var detailId = 0
    /**
     * The neutral action runs with this dialog as its receiver, so it can act on the dialog
     * itself; the positive action takes no receiver.
     */
    private var neutralAction: Pair<String, FeatureItem.() -> Unit>? = null
    private var positiveAction: Pair<String, () -> Unit>? = null

    fun withNeutralAction(label: String, action: FeatureItem.() -> Unit) = apply { neutralAction = label to action }

    fun withPositiveAction(label: String, action: () -> Unit) = apply { positiveAction = label to action }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setIcon(iconLight)
            .setTitle(titleId)
            .setMessage(detailId)
        // A button is added only when its action was set; each click runs the stored action, after
        // which AlertDialog dismisses.
        neutralAction?.let { (label, action) -> builder.setNeutralButton(label) { _, _ -> action() } }
        positiveAction?.let { (label, action) -> builder.setPositiveButton(label) { _, _ -> action() } }
        return builder.create()
    }

    companion object {
        fun create(iconLight: Int, titleId: Int, detailId: Int) = FeatureItem().apply {
            this.iconLight = iconLight
            this.titleId = titleId
            this.detailId = detailId
        }
    }
}
