package com.belverel.sw.ion.ui_v2.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import app.about.AboutFragment
import app.solar.ThemeSetting
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.EMBaseActivity

/**
 * Hosts the about page: version, copyright, rating, open-source licences and social links. The
 * fragment themes this host through applyThemeColors, so the host is an EMBaseActivity with a
 * toolbar.
 */
class AboutActivity : EMBaseActivity() {

    private lateinit var toolbar: Toolbar

    override fun getToolbar(): Toolbar = toolbar

    override fun applyThemeColors(theme: ThemeSetting, paletteBackground: Int, paletteForeground: Int) {
        super.applyThemeColors(theme, paletteBackground, paletteForeground)
        navigationIconRes = if (theme.isDark) R.drawable.ic_arrow_left_solid_outline else R.drawable.ic_arrow_left_solid
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar = Toolbar(this)
        val container = FrameLayout(this).apply { id = R.id.content_layout }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        setupToolbar()
        title = getString(R.string.about_this_app)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(container.id, AboutFragment())
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, AboutActivity::class.java)
    }
}
