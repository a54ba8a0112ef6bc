/*
 * Shows one device's battery log: a chart fragment sits beside clock and sensor display fragments,
 * and the activity renders whatever the presenter requests through the view, navigator and
 * chart-container interfaces. onCreate inflates the binding, registers the file-creation launcher
 * and seeds sliderPalette. It then sets up the toolbar, pager and ads, and only after that hands
 * the device id to the presenter. Pager swipes and the horizontal scroll view paint the
 * background, tab indicator and scrollbar thumb by blending the two sliderPalette colors, and
 * applyChartPalette replaces those colors when the right-axis mode changes. Menu items are
 * captured when the menu is created and retinted whenever a palette is applied.
 */
package com.belverel.sw.ion.ui_v2.log_viewer

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdRequest
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.config.ConfigurationActivity
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import app.batterylog.BatteryLogNavigator
import app.batterylog.BatteryLogPresenter
import app.batterylog.BatteryLogView
import app.batterylog.BatteryLogViewerContract
import app.config2.AxisMode
import app.core.AppLog
import androidx.core.graphics.ColorUtils
import app.binding.PortraitDashboardBinding
import dates.DayRange
import device.DeviceType
import app.ui.dialog.DeviceConnectDialogFragment
import app.ui.dialog.LoadingDialogFragment
import app.display.BaseDisplayFragment
import app.display.BatteryChartFragment
import app.display.ClockFragment
import app.display.SensorFragment
import export.CreateFileContract
import export.CreateFileParams
import export.ExportOptionsDialogFragment
import export.RewardedAdDialogFragment
import export2.ExportFormat
import app.ext.applyTint
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.getColorRes
import app.ext.getDrawableRes
import app.extensions.isLandscape
import app.ext.setLightStatusBar
import app.ext.stringExtra
import app.ext.toggleLightStatusBar
import app.haptics.VibrationHelper
import app.battery5.DeviceNameRegistry
import mvp.MvpActivity
import org.koin.android.ext.android.get
import app.pager.PageAdapter
import app.engagement.SocialLinksDialog
import app.solar.model.Palette
import units.ElectricPotentialUnit
import units.TemperatureUnit
import app.util.runSafely

class BatteryLogViewerActivity : MvpActivity<BatteryLogView, BatteryLogPresenter>(),
    BatteryLogView, BatteryLogNavigator, BatteryLogViewerContract.ChartContainer {

    companion object Launcher {
        /**
         * Set in onCreate and cleared in onDestroy, so it refers to this activity only between
         * those two calls.
         */
        private var instance: BatteryLogViewerActivity? = null
        /**
         * The "device_id" key must match the key the deviceId delegate reads back from the intent.
         */
        fun newIntent(context: Context, deviceId: String): Intent =
            Intent(context, BatteryLogViewerActivity::class.java)
                .putExtra("device_id", deviceId)
    }

    /**
     * Null until onCreate inflates it; most members reach views through safe calls, so calls made
     * before inflation do nothing.
     */
    private var binding: PortraitDashboardBinding? = null

    val deviceId: String by stringExtra("device_id")

    /**
     * These four collaborators are resolved from Koin when the activity object is constructed,
     * before onCreate runs.
     */
    private val vibrationHelper: VibrationHelper = get()
    private val deviceNameRegistry: DeviceNameRegistry = get()
    private val adsInitializer: AdsInitializer = get()
    private val adAnalyticsListener: AdAnalyticsListener = get()

    /**
     * Each fragment is created once per activity instance; setupPager places them in containers by
     * class-name tag, and pageEntries reuses the clock and sensor instances for the pager.
     */
    private val chartFragment = BatteryChartFragment()
    private val clockFragment = ClockFragment()
    private val sensorFragment = SensorFragment()

    /**
     * Lazy, so getString runs on first use after the activity has a context. Index 0 is the clock
     * page and index 1 the sensor page, which showClockPage, showSensorPage, setPagingEnabled and
     * applyChartPalette all rely on.
     */
    private val pageEntries: List<Pair<BaseDisplayFragment, String>> by lazy {
        listOf(
            clockFragment to getString(R.string.cap_clock),
            sensorFragment to getString(R.string.cap_sensors)
        )
    }
    private val pagerAdapter: PageAdapter by lazy { PageAdapter(supportFragmentManager, pageEntries) }

    /**
     * Registered in onCreate; launchFileCreation must not run before that, or the lateinit access
     * throws.
     */
    private lateinit var createFileContract: ActivityResultLauncher<CreateFileParams>
    /**
     * Holds two colors: index 0 is the palette blue and index 1 the color of the current
     * right-axis mode. onCreate seeds it and applyChartPalette rebuilds it.
     */
    private lateinit var sliderPalette: IntArray

    private var deviceConnectDialog: DeviceConnectDialogFragment? = null
    private var loadingDialog: LoadingDialogFragment? = null
    private var lightStatusBarSet = false
    private var homeItem: MenuItem? = null
    private var syncItem: MenuItem? = null
    private var exportItem: MenuItem? = null
    private var monitorItem: MenuItem? = null
    private var filterItem: MenuItem? = null
    private var rightAxisItem: MenuItem? = null
    private var premiumItem: MenuItem? = null
    private var aliasDialog: AlertDialog? = null
    private var alertDialog: AlertDialog? = null
    private var rightAxisVisible = false
    private var dialogTheme: Int = R.style.Theme_AppCompat_Dialog

    /**
     * Picks the page on the far side of the swipe and blends it with the current page, using
     * offset as the ratio. With offset above 0 it looks one page right, capped at 2; otherwise one
     * page left, floored at 0. Position 0 with offset 0.25 blends sliderPalette[0] a quarter of
     * the way toward sliderPalette[1].
     */
    private fun interpolateColor(position: Int, positionOffset: Float): Int {
        val previous = if (positionOffset > 0f) {
            if (position < 2) position + 1 else position
        } else {
            if (position > 0) position - 1 else 0
        }
        return ColorUtils.blendARGB(sliderPalette[position], sliderPalette[previous], positionOffset)
    }

    /**
     * Last offset seen by updateScrollbarTint. applyChartPalette replays it so the thumb picks up
     * a new palette without a scroll; onCreate resets it to 0.
     */
    private var scrollOffset = 0.0001f
    /**
     * Loaded once and reused, so every tint change goes to the same drawable instance; getDrawable
     * may return null, and the tint code then skips it.
     */
    private val thumbDrawable by lazy { ContextCompat.getDrawable(this, R.drawable.scrub_thumb) }

    /**
     * Maps the scroll offset to a fraction of the overflow width and tints the thumb with it. At
     * fraction 0 the ratio 1 - fraction is 1, which gives sliderPalette[1]; at the far end it
     * gives sliderPalette[0]. With a 1500 px child in a 1000 px view, delta is 500, and offset 250
     * gives an even mix.
     */
    private fun updateScrollbarTint(offset: Float) {
        binding?.scroll?.let { scrollView ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && thumbDrawable != null) {
                // Before measuring, both widths are 0, so delta is 0 and the plain
                // sliderPalette[0] branch is taken. Float division by zero yields infinity or NaN
                // without throwing, and that fraction is then unused.
                val delta = scrollView.getChildAt(0).measuredWidth - scrollView.measuredWidth
                val fraction = offset / delta
                val tintColor = if (delta > 0) {
                    ColorUtils.blendARGB(sliderPalette[0], sliderPalette[1], 1 - fraction)
                } else {
                    sliderPalette[0]
                }
                thumbDrawable?.let { drawable ->
                    drawable.setTint(tintColor)
                    scrollView.horizontalScrollbarThumbDrawable = drawable
                }
                scrollOffset = offset
            }
        }
    }

    /**
     * Looked up from the registry on each read, so dialogs show the alias current when they open.
     */
    private val deviceAlias: String
        get() = deviceNameRegistry.getAlias(deviceId)

    /**
     * Items stay null until onCreateOptionsMenu runs and are skipped until then. Callers that swap
     * an icon with setIcon call this again, because the new drawable arrives untinted.
     */
    private fun tintMenuIcons(palette: Palette) {
        listOf(homeItem, syncItem, exportItem, monitorItem, filterItem, rightAxisItem, premiumItem)
            .forEach { item ->
                item?.icon?.let { it.applyTint(palette.foreground) }
            }
    }

    private fun headerToolbar(): Toolbar? = binding?.includedHeader?.root

    /**
     * Installs the header toolbar as the action bar with an up arrow; applyPalette later replaces
     * this navigation icon with a white or black variant to suit the theme.
     */
    private fun setupToolbar() {
        headerToolbar()?.let { toolbar ->
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayShowTitleEnabled(true)
            }
            headerToolbar()?.setNavigationIcon(R.drawable.ic_arrow_back_24)
        }
    }

    /**
     * Wires views and fragments in a fixed order: fragments first, then pager, picker, scroll view
     * and touch feedback. Every part except the picker depends on a nullable binding view, so
     * layouts that lack a view skip that part.
     */
    private fun setupPager() {
        binding?.let { root ->
            supportFragmentManager.beginTransaction()
                .replace(R.id.chartContainer, chartFragment, BatteryChartFragment::class.java.name)
                .commit()

            // adContainer and bottomContainer are nullable in the binding, so the clock and sensor
            // fragments are placed only in layouts that contain those containers.
            if (root.adContainer != null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.adContainer, clockFragment, ClockFragment::class.java.name)
                    .commit()
            }

            if (root.bottomContainer != null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.bottomContainer, sensorFragment, SensorFragment::class.java.name)
                    .commit()
            }

            root.pager?.apply {
                // A 2 px gap between pages, painted transparent.
                pageMargin = 2
                setPageMarginDrawable(android.R.color.transparent)

                addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    // 0 is ViewPager's idle state; while idle, onPageScrolled calls leave the
                    // colors alone, so background and indicator change only during a drag or
                    // settle.
                    private var scrollState = 0

                    override fun onPageScrolled(position: Int, offset: Float, pixelOffset: Int) {
                        if (scrollState != 0) {
                            val color = interpolateColor(position, offset)
                            root.contentContainer?.setBackgroundColor(color)
                            root.tabIndicator?.run {
                                // The indicator moves by one of its own widths per page. With
                                // width 200, position 0 and offset 0.5 it sits at 100 px.
                                translationX = width * position + width * offset
                                setBackgroundColor(color)
                            }
                        }
                    }

                    override fun onPageSelected(position: Int) {}

                    override fun onPageScrollStateChanged(state: Int) {
                        scrollState = state
                        // Loading is true only while the user drags; settling and idle both send
                        // false.
                        presenter?.setChartLoading(state == ViewPager.SCROLL_STATE_DRAGGING)
                    }
                })

                adapter = pagerAdapter
            }

            // The index is checked against the picker's values before the cast to String, so an
            // out-of-range index is ignored.
            root.picker.setOnItemSelectedListener { index ->
                if (index < root.picker.values.size) {
                    presenter?.selectDate(root.picker.values[index] as String, false)
                }
            }

            root.scroll?.let { scrollView ->
                scrollView.setOnScrollChangeListener { _, offset, _, _, _ ->
                    updateScrollbarTint(offset.toFloat())
                }
                // Seeds the thumb tint before the first user scroll.
                updateScrollbarTint(1f)
            }

            // Haptic listeners go on the chart's title, unit and label views only if the chart
            // fragment's binding is non-null at this point.
            chartFragment.binding?.let { chartBinding ->
                vibrationHelper.attachTouchListener(chartBinding.titleView, chartBinding.unitView, chartBinding.labelView)
            }

            root.image?.let { imageView ->
                imageView.setOnClickListener { presenter?.onMonthlyViewSelected() }
                vibrationHelper.attachTouchListener(imageView)
            }
        }
    }

    /**
     * When ads may be shown, builds a request whose extras depend on the consent flag, attaches
     * the analytics listener, loads the ad and fades the view in; otherwise the ad view fades out
     * and is gone.
     */
    private fun loadAds() {
        if (adsInitializer.canShowAds()) {
            val adRequest = AdRequest.Builder().addNonPersonalizedExtras(adsInitializer.isConsentEnabled()).build()

            binding?.let { root ->
                root.adView?.let { adView ->
                    adView.adListener = adAnalyticsListener
                    adView.loadAd(adRequest)
                    adView.fadeInAndVisible()
                }
            }
        } else {
            binding?.adView?.fadeOutAndGone()
        }
    }

    override fun createPresenter(): BatteryLogPresenter = get()

    /**
     * Stores the dialog theme, so only dialogs built after this call use it. Then recolors the
     * root, toolbar, status bar, picker, filter arrow, overlays and menu icons for the palette's
     * light or dark setting.
     */
    override fun applyPalette(palette: Palette) {
        dialogTheme = palette.alertDialogStyle

        binding?.let { root ->
            root.root.setBackgroundColor(palette.backgroundPrimary)

            findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
                toolbar.setBackgroundColor(palette.backgroundPrimary)
                toolbar.setTitleTextColor(palette.foreground)
                toolbar.setSubtitleTextColor(palette.foreground)
            }

            // lightStatusBarSet mirrors the status bar flag, so each branch changes it only when
            // the state differs. In the dark branch the toggle runs only while the flag is set,
            // which turns it back off.
            if (!palette.themeSetting.isLight()) {
                window.statusBarColor = palette.backgroundPrimary
                // The white arrow suits dark backgrounds and the black one light backgrounds;
                // either replaces the icon set in setupToolbar.
                root.includedHeader.root.setNavigationIcon(R.drawable.ic_arrow_back_white_24)
                if (lightStatusBarSet) {
                    toggleLightStatusBar()
                    lightStatusBarSet = false
                }
            } else {
                window.statusBarColor = palette.backgroundPrimary
                root.includedHeader.root.setNavigationIcon(R.drawable.ic_arrow_back_black_24)
                if (!lightStatusBarSet) {
                    setLightStatusBar()
                    lightStatusBarSet = true
                }
            }

            root.picker.setTextColor(palette.foreground)
            root.filterImage.setColorFilter(
                if (palette.themeSetting.isLight()) getColorRes(R.color.date_spinner_arrow_light)
                else getColorRes(R.color.date_spinner_arrow_default)
            )

            root.image?.let { imageView ->
                imageView.drawable?.let { drawable ->
                    drawable.applyTint(palette.foreground)
                }
            }

            // Overlay and divider drawables come in light and default variants picked by the same
            // theme check.
            root.overlay.background =
                if (palette.themeSetting.isLight()) getDrawableRes(R.drawable.clock_overlay_light)
                else getDrawableRes(R.drawable.clock_overlay_default)

            root.divider?.background =
                if (palette.themeSetting.isLight()) getDrawableRes(R.drawable.filter_divider_light)
                else getDrawableRes(R.drawable.filter_divider_default)

            // The navigation bar is black whatever the palette.
            window.navigationBarColor = Color.BLACK

            tintMenuIcons(palette)
        }
    }

    /**
     * Rebuilds sliderPalette as blue plus the right-axis color: None uses the energy color,
     * Temperature the temperature color and Voltage the voltage color.
     */
    override fun applyChartPalette(palette: Palette, rightAxisMode: AxisMode) {
        val rightColor = when (rightAxisMode) {
            AxisMode.None -> palette.chartEnergy
            AxisMode.Temperature -> palette.chartTemperature
            AxisMode.Voltage -> palette.chartVoltage
        }
        sliderPalette = intArrayOf(palette.blue, rightColor)

        binding?.let { root ->
            if (root.pager?.currentItem == 1) {
                root.contentContainer?.setBackgroundColor(sliderPalette[1])
                root.tabIndicator?.setBackgroundColor(sliderPalette[1])
            }
        }

        // Reading thumbDrawable triggers its lazy load; the last offset is replayed so the thumb
        // takes the new colors.
        thumbDrawable?.let { updateScrollbarTint(scrollOffset) }
    }

    /**
     * Turning paging off also snaps the pager back to page 0, the clock page.
     */
    override fun setPagingEnabled(enabled: Boolean) {
        binding?.pager?.setPagingEnabled(enabled)
        if (!enabled) {
            binding?.pager?.currentItem = 0
        }
    }

    override fun setDateOptions(dates: List<String>) {
        binding?.picker?.setValues(dates.toTypedArray())
    }

    /**
     * Besides fading the picker and filter arrow in, shows the chart legend and swaps the
     * right-axis icon, then retints it because setIcon replaces the drawable; hideDateSlider
     * mirrors each step.
     */
    override fun showDateSlider(palette: Palette) {
        binding?.let { root ->
            root.picker.fadeInAndVisible()
            root.filterImage.fadeInAndVisible()
        }
        chartFragment.setLegendVisible(true)
        rightAxisItem?.setIcon(R.drawable.ic_show_chart_24)
        tintMenuIcons(palette)
    }

    override fun hideDateSlider(palette: Palette) {
        binding?.let { root ->
            root.picker.fadeOutAndGone()
            root.filterImage.fadeOutAndGone()
        }
        chartFragment.setLegendVisible(false)
        rightAxisItem?.setIcon(R.drawable.ic_hide_chart_24)
        tintMenuIcons(palette)
    }

    /**
     * Hides the header toolbar in favor of the tabs and filter arrow; showToolbarOnly reverses
     * this on the same header view.
     */
    override fun showDateControls() {
        headerToolbar()?.fadeOutAndGone()
        binding?.let { root ->
            root.tabs?.fadeInAndVisible()
            root.filterImage.fadeInAndVisible()
        }
    }

    override fun showToolbarOnly() {
        binding?.let { root ->
            root.includedHeader.root.fadeInAndVisible()
            root.tabs?.fadeOutAndGone()
            root.filterImage.fadeOutAndGone()
        }
    }

    override fun setDeviceTitle(name: String) {
        headerToolbar()?.title = name
    }

    override fun setDeviceSubtitle(spannableString: SpannableString) {
        headerToolbar()?.subtitle = spannableString
    }

    /**
     * Finds the date among the values set by setDateOptions; a missing date is logged and the
     * current selection stays unchanged.
     */
    override fun selectDateInPicker(date: String) {
        binding?.picker?.values?.let { values ->
            val index = values.indexOf(date)
            if (index == -1) {
                AppLog.logDateSelector("Date not found in selector: $date")
                return
            }
            binding?.picker?.setSelectedItem(index)
        }
    }

    override fun refreshLog() {
        presenter?.refreshLog()
    }

    override fun onPrimaryAction() {
        presenter?.onPrimaryAction()
    }

    override fun onSecondaryAction() {
        presenter?.onSecondaryAction()
    }

    /**
     * Has no effect in this activity; showLoading and dismissLoading drive the loading dialog.
     */
    override fun setLoading(loading: Boolean) {}

    override fun requestBluetoothEnable() {
        runSafely {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2233)
        }
    }

    override fun showExportSuccess(filename: String) {
        Toast.makeText(this, getString(R.string.message_export_saved, filename), Toast.LENGTH_LONG).show()
    }

    override fun showSyncError() {
        Toast.makeText(this, R.string.failed_log_sync_message, Toast.LENGTH_LONG).show()
    }

    override fun showGenericError() {
        Toast.makeText(this, R.string.gen_error_message, Toast.LENGTH_LONG).show()
    }

    override fun showExportError() {
        Toast.makeText(this, R.string.message_export_failed, Toast.LENGTH_LONG).show()
    }

    /**
     * Shares alertDialog with showErrorDialog, so while either dialog is open a request for the
     * other is dropped. The dismiss listener clears the field so the next request can show.
     */
    override fun showDeviceRemovedDialog() {
        if (alertDialog != null) return

        val dialog = AlertDialog.Builder(this, dialogTheme)
            .setTitle(R.string.dlg_device_removed_title)
            .setMessage(getString(R.string.dlg_device_removed_msg, deviceAlias))
            .setCancelable(true)
            .setOnDismissListener { alertDialog = null }
            .setPositiveButton(getString(R.string.btn_ok), null)
            .create()

        dialog.show()
        alertDialog = dialog
    }

    /**
     * Uses its own field, so this dialog can open while the removed or error dialog is showing.
     */
    override fun showDeviceNotFoundDialog() {
        if (aliasDialog != null) return

        val dialog = AlertDialog.Builder(this, dialogTheme)
            .setTitle(R.string.dlg_device_not_found_title)
            .setMessage(getString(R.string.dlg_device_not_found_msg, deviceAlias))
            .setCancelable(true)
            .setOnDismissListener { aliasDialog = null }
            .setPositiveButton(getString(R.string.btn_ok), null)
            .create()

        dialog.show()
        aliasDialog = dialog
    }

    /**
     * The neutral button starts the same export flow as the export menu item.
     */
    override fun showErrorDialog() {
        if (alertDialog != null) return

        val dialog = AlertDialog.Builder(this, dialogTheme)
            .setTitle(R.string.dlg_db_error_title)
            .setMessage(getString(R.string.dlg_db_error_msg))
            .setCancelable(true)
            .setOnDismissListener { alertDialog = null }
            .setNeutralButton(R.string.act_export) { _, _ -> presenter?.onExportRequested() }
            .setPositiveButton(getString(R.string.btn_ok), null)
            .create()

        dialog.show()
        alertDialog = dialog
    }

    /**
     * Unit labels always update. Only in landscape does the bottom container follow the mode,
     * hidden for None and shown otherwise, and only there is rightAxisVisible updated.
     */
    override fun showRightAxisMode(
        mode: AxisMode,
        temperatureUnit: TemperatureUnit,
        electricPotentialUnit: ElectricPotentialUnit
    ) {
        chartFragment.updateUnitLabels(mode, temperatureUnit, electricPotentialUnit)
        if (isLandscape()) {
            rightAxisVisible = mode != AxisMode.None
            if (mode == AxisMode.None) {
                binding?.bottomContainer?.fadeOutAndGone()
            } else {
                binding?.bottomContainer?.fadeInAndVisible()
            }
        }
    }

    /**
     * The fragment is built once and reused, so the name, type and callback from the first call
     * stay in effect on later calls. The isAdded check keeps the same fragment from being shown
     * twice.
     */
    override fun showDeviceConnect(deviceName: String, deviceType: DeviceType) {
        if (deviceConnectDialog == null) {
            deviceConnectDialog = DeviceConnectDialogFragment.newInstance(deviceName, deviceType) {
                presenter?.onNoOpAction()
            }
        }
        deviceConnectDialog?.let { dialog ->
            if (!dialog.isAdded) dialog.show(supportFragmentManager, "className")
        }
    }

    /**
     * Same reuse pattern as showDeviceConnect; dismissLoading keeps the instance so the next
     * showLoading shows it again.
     */
    override fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance()
        }
        loadingDialog?.let { dialog ->
            if (!dialog.isAdded) dialog.show(supportFragmentManager, "className")
        }
    }

    override fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    override fun openConfiguration() {
        startActivity(ConfigurationActivity.newIntent(this, deviceId, 1))
    }

    override fun showExportDialog() {
        val dialog = ExportOptionsDialogFragment.newInstance(ExportOptionsDialogFragment.ExportFormat.BatteryLog)
        dialog.setOnExportListener { format: ExportFormat -> presenter?.setExportFormat(format) }
        dialog.show(supportFragmentManager, ExportOptionsDialogFragment::class.java.name)
    }

    /**
     * Sends the file Uri to a chooser with a read grant so the receiving app can open the content
     * Uri; any exception, such as no matching app, is caught and nothing is shown.
     */
    override fun shareFile(fileUri: Uri) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "application/*"
            intent.putExtra(Intent.EXTRA_STREAM, fileUri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, getString(R.string.exporter_title)))
        } catch (e: Exception) {}
    }

    override fun showSocialLinks() {
        SocialLinksDialog().show(supportFragmentManager, SocialLinksDialog::class.java.simpleName)
    }

    /**
     * Titles follow AxisMode.values() order and the tapped index goes to fromValue, so that order
     * must match the index mapping fromValue uses.
     */
    override fun showRightAxisMenu() {
        val titles = AxisMode.values().map { getString(it.value) }.toTypedArray()
        AlertDialog.Builder(this, dialogTheme)
            .setTitle(getString(R.string.dlg_right_axis_title))
            .setItems(titles) { _, which ->
                presenter?.selectRightAxisMode(AxisMode.fromValue(which))
            }
            .show()
    }

    override fun showRewardedAdDialog() {
        RewardedAdDialogFragment.newInstance(true) {
            presenter?.refreshPremiumState()
        }.show(supportFragmentManager, "className")
    }

    /**
     * Allows only days from exportableRange.start to exportableRange.end, since allOf needs both
     * validators to pass. The picker opens with a one-day range on selection, and a confirmed
     * range goes to the presenter.
     */
    override fun showDateRangePicker(theme: Int, exportableRange: DayRange, selection: Long) {
        val constraints = CalendarConstraints.Builder()
        constraints.setValidator(
            CompositeDateValidator.allOf(
                listOf(
                    DateValidatorPointForward.from(exportableRange.start),
                    DateValidatorPointBackward.before(exportableRange.end)
                )
            )
        )
        val datePicker = MaterialDatePicker.Builder.dateRangePicker()
            .setTheme(theme)
            .setCalendarConstraints(constraints.build())
            .setSelection(androidx.core.util.Pair(selection, selection))
            .setTitleText(getString(R.string.exporter_prompt))
            .build()
        datePicker.addOnPositiveButtonClickListener { range ->
            presenter?.setDateRange(range.first, range.second)
        }
        datePicker.show(supportFragmentManager, MaterialDatePicker::class.java.name)
    }

    /**
     * Asks the Play review API for a review flow only when show is true, and launches it only if
     * that request succeeded; failed requests do nothing.
     */
    override fun maybeRequestReview(show: Boolean) {
        if (show) {
            val manager = ReviewManagerFactory.create(this)
            manager.requestReviewFlow()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        manager.launchReviewFlow(this, task.result as ReviewInfo)
                    }
                }
        }
    }

    /**
     * The Uri the user picks comes back through the callback registered in onCreate; a null Uri,
     * as on cancel, is ignored there.
     */
    override fun launchFileCreation(mimeType: String, filename: String) {
        createFileContract.launch(CreateFileParams(mimeType, filename))
    }

    override fun dismissDeviceConnect() {
        deviceConnectDialog?.dismiss()
    }

    /**
     * The elvis to Unit keeps the return type Unit when presenter is null.
     */
    override fun onEnergyClick() = presenter?.selectRightAxisMode(AxisMode.None) ?: Unit

    override fun onVoltageClick() = presenter?.selectRightAxisMode(AxisMode.Voltage) ?: Unit

    override fun onTemperatureClick() = presenter?.selectRightAxisMode(AxisMode.Temperature) ?: Unit

    override fun showSensorPage() {
        binding?.pager?.currentItem = 1
    }

    override fun showClockPage() {
        binding?.pager?.currentItem = 0
    }

    /**
     * The order matters: the binding must exist before the setup helpers touch views. The activity
     * result launcher is registered during creation, as AndroidX requires before the activity
     * starts. The presenter receives the device only after toolbar, pager and ads are ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        instance = this
        super.onCreate(savedInstanceState)
        binding = PortraitDashboardBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        createFileContract = registerForActivityResult(CreateFileContract()) { uri ->
            uri?.let { presenter?.onExportFileSelected(it) }
        }

        // Both entries start as the same blue, black if no presenter, so the pager and scrollbar
        // have two valid colors before applyChartPalette first runs.
        sliderPalette = intArrayOf(
            presenter?.getChartPreferences()?.blue ?: Color.BLACK,
            presenter?.getChartPreferences()?.blue ?: Color.BLACK
        )
        scrollOffset = 0f

        setupToolbar()
        setupPager()
        loadAds()
        presenter?.setDevice(deviceId)
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }

    /**
     * Keeps references to the items for later tinting and icon swaps. The right-axis item starts
     * hidden, and the monitor and filter items show only in landscape.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.battery_log_viewer, menu)
        homeItem = menu.findItem(android.R.id.home)
        syncItem = menu.findItem(R.id.action_sync)
        exportItem = menu.findItem(R.id.action_export)
        monitorItem = menu.findItem(R.id.action_monitor)
        filterItem = menu.findItem(R.id.filter_days)
        rightAxisItem = menu.findItem(R.id.right_axis)
        premiumItem = menu.findItem(R.id.premium)

        rightAxisItem?.isVisible = false
        monitorItem?.isVisible = isLandscape()
        filterItem?.isVisible = isLandscape()

        presenter?.getChartPreferences()?.let { tintMenuIcons(it) }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Sync also gives a light vibration, and home closes the activity; the method returns false
     * for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_sync -> {
                presenter?.forceRequestSync()
                vibrationHelper.vibrateLight()
            }
            R.id.action_export -> presenter?.onExportRequested()
            R.id.action_monitor -> presenter?.onMonitorClicked()
            R.id.right_axis -> presenter?.toggleRightAxis()
            R.id.filter_days -> presenter?.onFilterClicked()
            R.id.premium -> presenter?.refreshPremiumState()
            android.R.id.home -> finish()
        }
        return false
    }

    override fun onPause() {
        val root = binding
        // Pauses the ad only when ads are allowed.
        if (root != null && adsInitializer.canShowAds()) {
            root.adView.pause()
        }
        super.onPause()
    }

    /**
     * Resumes the ad when ads are allowed; otherwise it fades the ad view out, which covers ads
     * being turned off while the activity was paused.
     */
    override fun onResume() {
        super.onResume()
        binding?.let { root ->
            if (adsInitializer.canShowAds()) {
                root.adView.resume()
            } else {
                root.adView.fadeOutAndGone()
            }
        }
    }
}
