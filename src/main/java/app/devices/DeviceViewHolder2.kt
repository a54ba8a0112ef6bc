/*
 * Renders one device card in a RecyclerView from a DeviceListItem.DeviceModel, rewriting every
 * view it touches on each bind because holders are recycled between devices. A `when` over the
 * connection state sets the footer text and colour, the time line and the pulsing animation. A
 * shared tail then sets the click listeners, the title, subtitle and caption, and the palette
 * tints. For a connected device whose battery state changed less than an hour ago, a coroutine on
 * Dispatchers.Default rewrites the relative time on the main thread. It runs once a second for the
 * first minute and once a minute after that, and is kept in bindJob so the next bind cancels it.
 * formatTimestamp turns a millisecond timestamp into seconds, minutes or an absolute date string.
 */
package app.devices

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.belverel.sw.ion.R
import app.battery3.BatteryState
import app.battery3.BatteryState.BatteryColor
import app.binding.PulsingCardBinding
import app.connection.ConnectionState
import app.connection.DeviceListItem
import app.core.AppLog
import app.ext.applyTint
import app.ext.clearDrawables
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.lastFourChars
import app.ext.setEndDrawable
import app.ext.setStartDrawable
import app.ext.tintCompoundDrawables
import app.extensions.context
import app.time.TimeFormatter
import app.haptics.VibrationHelper
import app.icons.BatteryLevelFormatter
import app.devices.DeviceIconMapper
import app.solar.model.Palette
import app.time.Clock.now
import device.DeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceViewHolder2(private val binding: PulsingCardBinding) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Timer coroutine started by the latest bind, or null if none was started; it is readable from
     * outside but set only here, and bind cancels it first so a recycled holder stops writing an
     * earlier device's time.
     */
    var bindJob: Job? = null
        private set


    /**
     * forceTimerUpdate only decides whether the caption shows the last four characters of the id;
     * timerEnabled picks relative versus absolute time text and whether the refresh coroutine may
     * start at all.
     */
    fun bind(
        deviceItem: DeviceListItem.DeviceModel,
        deviceClickAction: (deviceId: String, name: String) -> Unit,
        deviceLongClickAction: (deviceId: String, name: String) -> Unit,
        deviceLockedAction: (remoteTypeSelected: Boolean) -> Unit,
        forceTimerUpdate: Boolean,
        timerEnabled: Boolean,
        haptician: VibrationHelper,
        palette: Palette
    ) {
        AppLog.logDeviceView("${deviceItem.name} view loaded")
        val isRemote = deviceItem.deviceType.isRemote
        // set up vibration
        haptician.attachTouchListener(binding.root)
        // set up image
        binding.badgeImage.fadeInAndVisible()
        // cancel any existing timer job
        bindJob?.cancel()
        // set properties based on connection state
        when (deviceItem.connectivityState) {
            // Connecting shows a grey pulse for every type except Phone, and hides the time line.
            ConnectionState.Connecting -> {
                binding.footerText.text = context.getString(R.string.device_status_connecting)
                binding.footerText.setTextColor(palette.blueGrey)
                binding.timeText.fadeOutAndGone()
                // pulse while connecting, except for phones
                if (deviceItem.deviceType != DeviceType.Phone) {
                    binding.pulsatorLayout.apply {
                        setColor(palette.grey)
                        start() // start animation
                        fadeInAndVisible()
                    }
                } else {
                    binding.pulsatorLayout.apply {
                        stop() // stop animation
                        fadeOutAndGone()
                    }
                }
            }

            ConnectionState.Connected -> {
                // A missing state profile falls back to Discharging, so the footer label and the
                // colour below always resolve to something.
                val stateProfile = deviceItem.stateProfile ?: BatteryState.Discharging
                binding.footerText.text = context.getString(stateProfile.labelRes)
                val connectionStateColor = when (stateProfile.color) {
                    BatteryColor.Green -> palette.green
                    BatteryColor.Blue -> palette.blue
                }
                // show the time since the last battery-state change, except on phones and tablets
                if (deviceItem.deviceType != DeviceType.Phone && deviceItem.deviceType != DeviceType.Tablet) {
                    // With timerEnabled false, relativeTimeScale is false and the text is always
                    // the absolute date from formatTimestamp.
                    binding.timeText.text = formatTimestamp(
                        context = binding.timeText.context,
                        time = deviceItem.batteryStateTime,
                        relativeTimeScale = timerEnabled
                    )
                    binding.timeText.setStartDrawable(R.drawable.battery_time_icon)
                    binding.timeText.tintCompoundDrawables(connectionStateColor)
                    binding.timeText.setTextColor(connectionStateColor)
                    binding.timeText.fadeInAndVisible()
                    // only start a timer while the last state change is less than an hour old
                    val elapsedSinceStateChange = now() - deviceItem.batteryStateTime
                    // The one-hour limit is 3,600,000 ms: a change 30 minutes old (1,800,000 ms)
                    // starts a timer, while one two hours old gets no timer and keeps its static
                    // text.
                    if (timerEnabled && elapsedSinceStateChange < 60 * 60 * 1000) {
                        AppLog.logDeviceTimer("EM4-DVH: Starting timer for ${deviceItem.id.lastFourChars()}")
                        bindJob = CoroutineScope(Dispatchers.Default).launch {
                            while (true) {
                                // Recomputed on every pass and shadows the outer value, so the
                                // refresh interval adapts as time goes on.
                                val elapsedSinceStateChange = now() - deviceItem.batteryStateTime
                                // elapsedSinceStateChange is ms, delayTimer set lower for the first minute
                                val delayTimer = if (elapsedSinceStateChange < (60 * 1000)) 1000L else 60000L
                                AppLog.logDeviceTimer("EM4-DVH: Timer for ${deviceItem.id.lastFourChars()} " +
                                        "elapsed=$elapsedSinceStateChange delay=$delayTimer"
                                )
                                // Because the wait runs under NonCancellable, cancelling bindJob
                                // does not cut the current delay short.
                                withContext(NonCancellable) {
                                    // wait until the next update
                                    delay(delayTimer)
                                }
                                if (context != null && binding.timeText != null) {
                                    // The loop runs on Dispatchers.Default, so the TextView write
                                    // is switched to the main thread.
                                    withContext(Dispatchers.Main) {
                                        binding.timeText.text = formatTimestamp(context, deviceItem.batteryStateTime, true)
                                    }
                                } else {
                                    break
                                }
                                // always force one last update for exactly 1 hour
                                if (elapsedSinceStateChange >= 60 * 60 * 1000) {
                                    if (context != null && binding.timeText != null) {
                                        withContext(Dispatchers.Main) {
                                            binding.timeText.text = formatTimestamp(context, deviceItem.batteryStateTime, true)
                                        }
                                    }
                                    break
                                }
                            }
                            AppLog.logDeviceTimer("EM4-DVH: Timer for ${deviceItem.id.lastFourChars()} stopped")
                            // Called from inside launch, this cancels the timer's own job as it
                            // finishes.
                            cancel()
                        }
                    }
                } else {
                    // Phones and tablets never show the battery-state time and never start the
                    // timer.
                    binding.timeText.fadeOutAndGone()
                }
                binding.footerText.setTextColor(connectionStateColor)
                // add battery-level icon, defaulting to 50% drained if unknown
                binding.titleText.setEndDrawable(
                    BatteryLevelFormatter.iconRes(
                        deviceItem.batteryLevelInt ?: 50
                    )
                )
                // tint the battery icon in accordance with charge level for 'low' levels
                val batteryLevelColor = deviceItem.batteryLevelInt?.let {
                    when {
                        it <= deviceItem.veryLowBatteryLevel -> palette.red
                        it <= deviceItem.lowBatteryLevel -> palette.amber
                        else -> connectionStateColor
                    }
                } ?: palette.grey
                binding.titleText.tintCompoundDrawables(batteryLevelColor)
                // configure pulsator visibility
                if (!deviceItem.deviceType.isHostDevice) {
                    binding.pulsatorLayout.apply {
                        setColor(connectionStateColor)
                        start() // start animation
                        fadeInAndVisible()
                    }
                } else {
                    binding.pulsatorLayout.apply {
                        stop() // stop animation
                        fadeOutAndGone()
                    }
                }
            }

            // The time line is hidden first and only shown again below when a last-seen string
            // exists.
            ConnectionState.Offline -> {
                binding.footerText.text = context.getString(R.string.device_status_offline)
                binding.footerText.setTextColor(palette.blueGrey)
                binding.timeText.fadeOutAndGone()
                binding.pulsatorLayout.apply {
                    stop() // stop animation
                    fadeOutAndGone()
                }

                if (deviceItem.timeLastSeen != null) {
                    binding.timeText.text = deviceItem.timeLastSeen
                    binding.timeText.setStartDrawable(R.drawable.clock_icon)
                    binding.timeText.tintCompoundDrawables(palette.blueGrey)
                    binding.timeText.setTextColor(palette.blueGrey)
                    binding.timeText.fadeInAndVisible()
                    // The battery icon uses the last known level, or the 50 icon if unknown.
                    binding.titleText.setEndDrawable(
                        BatteryLevelFormatter.iconRes(
                            deviceItem.batteryLevelInt ?: 50
                        )
                    )
                } else {
                    binding.timeText.fadeOutAndGone()
                }
            }

            // Locked shows no time and no pulse; the lock-specific listeners and avatar are set
            // after the `when`.
            ConnectionState.Locked -> {
                binding.footerText.text = context.getString(R.string.title_status_locked)
                binding.timeText.fadeOutAndGone()
                binding.footerText.setTextColor(palette.blueGrey)
                binding.pulsatorLayout.apply {
                    stop() // stop animation
                    fadeOutAndGone()
                }
            }

            ConnectionState.AwaitingUpdate -> {
                binding.footerText.text = context.getString(R.string.label_status_waiting)
                binding.footerText.setTextColor(palette.blueGrey)
                binding.timeText.fadeOutAndGone()
                binding.pulsatorLayout.apply {
                    stop() // stop animation
                    fadeOutAndGone()
                }
                // AwaitingUpdate is the only state that hides the badge image faded in at the top
                // of bind.
                binding.badgeImage.fadeOutAndGone()
            }
        }
        // Every state except Locked gets the same id-and-name click and long-click callbacks.
        if (deviceItem.connectivityState != ConnectionState.Locked) {
            // add listeners
            binding.root.setOnClickListener {
                deviceClickAction(deviceItem.id, deviceItem.name)
            }
            binding.root.setOnLongClickListener {
                deviceLongClickAction(deviceItem.id, deviceItem.name)
                true
            }
            // The battery text shows only when it is known and isLastSeenRecent is false; the
            // temperature below follows the same rule.
            if (deviceItem.batteryLevel != null && !deviceItem.isLastSeenRecent) {
                binding.titleText.text = deviceItem.batteryLevel
                binding.titleText.fadeInAndVisible()
            } else {
                binding.titleText.fadeOutAndGone()
            }
            if (deviceItem.temperature != null && !deviceItem.isLastSeenRecent) {
                binding.subtitleText.text = deviceItem.temperature
                binding.subtitleText.fadeInAndVisible()
            } else {
                binding.subtitleText.fadeOutAndGone()
            }
            binding.avatarImage.fadeOutAndGone()
        } else {
            // Click and long press both report isRemote to the locked handler.
            binding.root.setOnClickListener { deviceLockedAction(isRemote) }
            // Returning true consumes the long press, so the click listener doesn't run it again.
            binding.root.setOnLongClickListener { deviceLockedAction(isRemote); true }
            binding.titleText.fadeOutAndGone()
            binding.subtitleText.fadeOutAndGone()
            binding.avatarImage.fadeInAndVisible()
        }
        // set up text and icons
        binding.dateText.text = deviceItem.name
        // device id
        if (forceTimerUpdate) {
            binding.captionText.text = deviceItem.id.lastFourChars()
            binding.captionText.fadeInAndVisible()
        } else {
            binding.captionText.fadeOutAndGone()
        }
        binding.iconImage.setImageResource(DeviceIconMapper.iconFor(deviceItem.deviceType))
        // add an icon if cloud-disabled and not a remote-controller type
        if (!isRemote && deviceItem.isCloudDisabled) {
            binding.captionText.setStartDrawable(R.drawable.clock_icon)
            binding.captionText.tintCompoundDrawables(palette.blueGrey)
        } else {
            // otherwise clear the icon
            binding.captionText.clearDrawables()
        }

        // update palette colours
        binding.frameLayout.setBackgroundColor(palette.listItemBackgroundColor)
        // Tints are reapplied on every bind so a palette change reaches recycled cards.
        binding.iconImage.drawable.applyTint(palette.foreground)
        binding.dateText.setTextColor(palette.foreground)
        binding.captionText.setTextColor(palette.blueGrey)
        binding.badgeImage.drawable.applyTint(palette.foreground)
        binding.avatarImage.drawable.applyTint(palette.foreground)
        // update offline mode palette
        if (deviceItem.connectivityState == ConnectionState.Offline) {
            binding.titleText.setTextColor(palette.blueGrey)
            binding.titleText.tintCompoundDrawables(palette.blueGrey)
            binding.subtitleText.setTextColor(palette.blueGrey)
            binding.subtitleText.tintCompoundDrawables(palette.blueGrey)
        } else {
            // The title text colour differs from the icon tint: unknown levels use the foreground
            // colour, and exactly 100 turns green. Example with thresholds 10 and 20: a level of
            // 100 is green and 55 is foreground.
            val batteryLevelColor = when {
                deviceItem.batteryLevelInt == null -> { palette.foreground }
                deviceItem.batteryLevelInt <= deviceItem.veryLowBatteryLevel -> palette.red
                deviceItem.batteryLevelInt <= deviceItem.lowBatteryLevel -> palette.amber
                deviceItem.batteryLevelInt == 100 -> palette.green
                else -> palette.foreground
            }
            binding.titleText.setTextColor(batteryLevelColor)
            binding.subtitleText.setTextColor(palette.foreground)
            binding.subtitleText.tintCompoundDrawables(palette.chartTemperature)
        }
    }


    /**
     * Formats a last-seen item for device-status page.
     *
     * @param context
     * @param time          long time in ms
     * @param relativeTimeScale Boolean
     * @return formatted timestamp.
     */
    private fun formatTimestamp(context: Context, time: Long, relativeTimeScale: Boolean): String {
        // Clamped to at least 1000 ms so a timestamp that is just now or in the future reads as
        // one second, not zero or negative. Example with relativeTimeScale true: 90 s ago gives
        // 90,000 ms, which is past a minute, so the minutes string gets 90,000 / 60,000 = 1 by
        // integer division. Two hours ago, or any call with relativeTimeScale false, formats the
        // absolute time with TimeFormatter.
        var elapsed = now() - time
        // at least 1 second, in case the difference is tiny or negative
        if (elapsed <= 1000L) {
            elapsed = 1000L
        }
        return if (relativeTimeScale && elapsed < 60 * 1000) {
            context.getString(R.string.timestamp_seconds, elapsed / 1000)
        } else if (relativeTimeScale && elapsed < 60 * 60 * 1000) {
            context.getString(R.string.timestamp_minutes, elapsed / 60000)
        } else {
            context.getString(R.string.advanced_last_seen, TimeFormatter.formatDateTime(time))
        }
    }
}
