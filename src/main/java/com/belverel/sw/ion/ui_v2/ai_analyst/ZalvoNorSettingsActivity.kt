package com.belverel.sw.ion.ui_v2.ai_analyst

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.zalvonor.settings.ZalvoNorSettingsFragment

/**
 * Hosts the AI analyst settings.
 */
class ZalvoNorSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, ZalvoNorSettingsFragment.newInstance()).commit()
        }
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, ZalvoNorSettingsActivity::class.java)

        fun newIntent(context: Context): Intent = createIntent(context)
    }
}
