/*
 * Runs the onboarding theme picker as an MVP view. onCreate inflates the pager layout and asks the
 * presenter to apply the theme; the presenter then calls back showThemes to fill the pager and
 * showPalette to colour the screen and status bar. Swiping to a page reports its index to the
 * presenter through selectMode. The skip text asks the presenter to reset to the default, which
 * ends in showDefaultTheme finishing the activity. Every finish passes through the override, which
 * first starts the handheld launch screen when the intent asked for it.
 */
package com.belverel.sw.ion.ui_v2.onboarding

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.belverel.sw.ion.ui_v2.launch.HandheldServiceLaunchActivity
import app.binding.PagerIndicatorBinding
import app.ext.booleanExtra
import app.ext.setLightStatusBar
import app.ext.toggleLightStatusBar
import app.haptics.VibrationHelper
import app.settings.theme.ThemeItem
import app.settings.theme.ThemePagerAdapter
import app.settings.theme.ThemeSettingsPresenter
import app.settings.theme.ThemeView
import mvp.MvpActivity
import org.koin.android.ext.android.get
import app.solar.model.Palette

class OnboardingActivity : MvpActivity<ThemeView, ThemeSettingsPresenter>(), ThemeView {

    private lateinit var binding: PagerIndicatorBinding
    /**
     * Fetched from Koin when the activity is constructed; here its only use is attaching a touch
     * listener to the skip text in onCreate.
     */
    private val analytics: VibrationHelper = get()
    /**
     * Built lazily, so the launch intent is only created when finish actually needs it.
     */
    private val launchIntent: Intent by lazy { HandheldServiceLaunchActivity.createIntent(this) }
    private val launchOnFinish by booleanExtra(name = "launch_on_finish")

    override fun createPresenter(): ThemeSettingsPresenter = get()

    override fun showThemes(items: List<ThemeItem>, palette: Palette) {
        binding.viewPager.adapter = ThemePagerAdapter(
            context = this,
            items = items,
            palette = palette,
        )

        binding.viewPager.apply {
            adapter?.notifyDataSetChanged()
            // The pager is reset to the first page before the listener below is added, so this
            // jump does not itself report a selection to the presenter.
            currentItem = 0
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    presenter?.selectMode(position)
                }
            })
        }

        // Bound after the new adapter is in place, so the indicator draws one dot per page of that
        // adapter.
        binding.pageIndicator.setViewPager(binding.viewPager)
    }

    override fun showDefaultTheme() {
        finish()
    }

    override fun showPalette(palette: Palette) {
        binding.apply {
            contentLayout.setBackgroundColor(palette.backgroundPrimary)
            secondText.setTextColor(palette.foreground)
            firstText.setTextColor(palette.foreground)
            pageIndicator.apply {
                fillColor = palette.blue
                pageColor = palette.divider
            }
            divider.setBackgroundColor(palette.divider)
            thirdText.setTextColor(palette.blue)
        }

        // The status bar appearance is only switched when the flag changes
        if (!palette.themeSetting.isLight()) {
            window.statusBarColor = palette.backgroundPrimary
            // A dark palette clears the light status bar only if an earlier light palette set it.
            // For example, light then dark calls setLightStatusBar once, then toggleLightStatusBar
            // once, and leaves the flag false.
            if (lightStatusBar) {
                toggleLightStatusBar()
                lightStatusBar = false
            }
        } else {
            window.statusBarColor = palette.backgroundPrimary
            if (!lightStatusBar) {
                setLightStatusBar()
                lightStatusBar = true
            }
        }

        // The navigation bar is black for every palette, light or dark.
        window.navigationBarColor = Color.BLACK
    }

    override fun finish() {
        if (launchOnFinish) {
            // Started before super.finish so the next screen opens as this one closes.
            startActivity(launchIntent)
        }
        super.finish()
    }

    /**
     * Starts false, so the first light palette applies setLightStatusBar and the first dark one
     * changes nothing.
     */
    private var lightStatusBar = false

    private fun onSkipClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        presenter?.resetToDefault()
    }

    companion object {

        fun createIntent(context: Context, launchOnFinish: Boolean): Intent =
            Intent(context.applicationContext, OnboardingActivity::class.java).apply {
                // Stored under the same key that the launchOnFinish delegate reads.
                putExtra("launch_on_finish", launchOnFinish)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated before applyTheme, because the presenter's callbacks write
        // to binding and reading a lateinit before it is set throws.
        binding = PagerIndicatorBinding.inflate(layoutInflater)

        setContentView(binding.root)

        binding.thirdText.setOnClickListener { onSkipClicked(it) }
        analytics.attachTouchListener(binding.thirdText)

        presenter?.applyTheme()
    }

}
