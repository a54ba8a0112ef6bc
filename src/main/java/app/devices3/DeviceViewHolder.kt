/*
 * Fills a recycled device card from a widget model. It sets the name, an optional short device id
 * and an icon, then applies the palette colours and tints. A tap on the card reports the model's
 * widget type and id to the caller's callback.
 */
package app.devices3

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.milelin.ActiveWidgetModel
import app.binding.PulsatorCardBinding
import app.devices.DeviceIconMapper
import app.ext.applyTint
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.lastFourChars
import kotlin.Function2
import app.haptics.VibrationHelper
import app.solar.model.Palette
import widget.WidgetType

class DeviceViewHolder(private val binding: PulsatorCardBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(
        model: ActiveWidgetModel.WidgetModel, widgetClickAction: Function2<WidgetType, Int, Unit>, showDeviceId: Boolean,
        haptician: VibrationHelper, palette: Palette
    ) {
        // The listener is set again on every bind because holders are reused. This makes the click
        // report the model that is currently bound, not an earlier one.
        binding.root.setOnClickListener {
            invokeWidgetClick(widgetClickAction, model, it)
        }
        binding.subtitleText.text = model.deviceName
        // When shown, only the last four characters of the id appear. Otherwise the title fades
        // out and takes no layout space.
        if (showDeviceId) {
            binding.titleText.text = model.deviceId.lastFourChars()
            binding.titleText.fadeInAndVisible()
        } else {
            binding.titleText.fadeOutAndGone()
        }
        binding.iconView.setImageResource(DeviceIconMapper.iconFor(model.deviceType))

        // The helper receives the root view so that touches on the whole card can trigger its
        // feedback.
        haptician.attachTouchListener(binding.root)
        binding.frameLayout.setBackgroundColor(palette.listItemBackgroundColor)
        // The tints change the drawables the views currently hold, so they run after
        // setImageResource has swapped in the icon.
        binding.iconView.drawable.applyTint(palette.foreground)
        binding.subtitleText.setTextColor(palette.foreground)
        binding.titleText.setTextColor(palette.blueGrey)
        binding.badgeView.drawable.applyTint(palette.foreground)
        binding.imageView.drawable.applyTint(palette.foreground)
    }

    private fun invokeWidgetClick(
        widgetClickAction: Function2<WidgetType, Int, Unit>,
        model: ActiveWidgetModel.WidgetModel,
        it: View
    ) {
        widgetClickAction.invoke(model.widgetType, model.widgetId)
    }
}
