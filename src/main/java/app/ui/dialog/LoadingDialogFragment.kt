/*
 * Shows a titled AlertDialog whose only content is a ProgressBar, with no buttons.
 */
package app.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.belverel.sw.ion.R

/**
 * A progress spinner that cannot be cancelled; the host dismisses it when the work is done.
 */
class LoadingDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With isCancelable false, neither a back press nor an outside touch can dismiss the
        // dialog.
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.loading)
            .setView(ProgressBar(requireContext()))
            .create()
    }

    companion object {
        fun newInstance() = LoadingDialogFragment()
    }
}
