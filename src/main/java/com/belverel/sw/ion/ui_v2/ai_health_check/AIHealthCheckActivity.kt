/*
 * Activity that only hosts AIHealthCheckFragment full-screen, handing it the device id taken from
 * its launch intent.
 */
package com.belverel.sw.ion.ui_v2.ai_health_check

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ext.stringExtra

/**
 * Hosts the AI health checks of one device.
 */
class AIHealthCheckActivity : AppCompatActivity() {
    /**
     * Uses the same extra key that createIntent writes, so the activity expects to be started
     * through that intent.
     */
    private val deviceId by stringExtra(EXTRA_DEVICE_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing again would build a fresh one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, AIHealthCheckFragment.create(deviceId)).commit()
        }
    }

    companion object {
        private const val EXTRA_DEVICE_ID = "device_id"

        fun createIntent(context: Context, deviceId: String): Intent =
            Intent(context, AIHealthCheckActivity::class.java).putExtra(EXTRA_DEVICE_ID, deviceId)
    }
}
