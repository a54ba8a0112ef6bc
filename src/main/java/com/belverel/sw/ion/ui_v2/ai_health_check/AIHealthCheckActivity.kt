package com.belverel.sw.ion.ui_v2.ai_health_check

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ext.stringExtra
import app.extensions.withArgs

/**
 * Hosts the AI health checks of one device.
 */
class AIHealthCheckActivity : AppCompatActivity() {
    private val deviceId by stringExtra(EXTRA_DEVICE_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory
                .instantiate(classLoader, FRAGMENT_CLASS)
                .withArgs { putString(EXTRA_DEVICE_ID, deviceId) }
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        private const val EXTRA_DEVICE_ID = "device_id"
        private const val FRAGMENT_CLASS = "com.belverel.sw.ion.ui_v2.ai_health_check.AIHealthCheckFragment"

        fun createIntent(context: Context, deviceId: String): Intent =
            Intent(context, AIHealthCheckActivity::class.java).putExtra(EXTRA_DEVICE_ID, deviceId)
    }
}
