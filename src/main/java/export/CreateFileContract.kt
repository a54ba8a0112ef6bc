/*
 * Wraps the system create-document picker as an activity result contract: the caller passes a MIME
 * type and suggested filename and gets back the chosen document's Uri.
 */
package export

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

class CreateFileContract : ActivityResultContract<CreateFileParams, Uri?>() {
    override fun createIntent(context: Context, input: CreateFileParams): Intent {
        return Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = input.mimeType
            putExtra(Intent.EXTRA_TITLE, input.filename)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        // A cancel or any other result code yields null, as does an OK result that carries no
        // data.
        return if (resultCode == Activity.RESULT_OK) {
            intent?.data
        } else {
            null
        }
    }
}
