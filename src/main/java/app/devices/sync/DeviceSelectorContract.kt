/*
 * Opens DeviceSelectorListActivity with no input and returns the chosen device id to the caller.
 */
package app.devices.sync

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.belverel.sw.ion.ui_v2.device_list.device_selector.DeviceSelectorListActivity

class DeviceSelectorContract : ActivityResultContract<Unit, String?>() {
    override fun createIntent(context: Context, input: Unit): Intent {
        return Intent(
            context,
            DeviceSelectorListActivity::class.java
        )
    }

    /**
     * Yields the device_id extra only when the activity finished with RESULT_OK and the extra is
     * present; a cancel or a missing id gives null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): String? {
        val deviceId = intent?.getStringExtra("device_id")
        return if (resultCode == Activity.RESULT_OK && deviceId != null) {
            deviceId
        } else {
            null
        }
    }
}
