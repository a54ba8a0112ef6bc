/*
 * Binds the appearance settings row: a radio group for the widget theme, another for the text
 * colour, and a transparency slider. It then paints the cards, texts and radio buttons from the
 * palette. Each radio group drops its old listener, checks the model's current value, and then
 * attaches a listener that forwards changes to the model's action and vibrates lightly. Dropping
 * the listener first keeps the preselection from reporting back to the model. The slider keeps its
 * listener in the view tag so that a later bind can remove it.
 */
package app.ui.holder

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.widget.RadioGroup
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import com.belverel.sw.ion.R
import app.binding.RadioGroupFormBinding
import app.ext.applyToAll
import app.util.runSafely
import app.extensions.context
import app.haptics.VibrationHelper
import app.solar.model.Palette
import app.ui.items.MenuItem2
import billing.log.BillingLogger
import com.google.android.material.slider.Slider
import kotlin.math.roundToInt
import app.widget.ColorSetting
import app.widget.WidgetTheme

class AppearanceViewHolder(
    private val binding: RadioGroupFormBinding,
    private val haptician: VibrationHelper
) : RecyclerView.ViewHolder(binding.root) {

    @SuppressLint("SetTextI18n")
    fun bind(palette: Palette, model: MenuItem2.ThemeItem) {
        // reset listeners before updating UI
        binding.labelStart.setOnCheckedChangeListener(null)
        // preselect radio button
        when (model.widgetTheme) {
            // Themes other than these three leave the group's current check as it is, which on a
            // recycled holder is the previous row's choice.
            WidgetTheme.Auto -> binding.labelStart.check(R.id.theme_auto_radio_button)
            WidgetTheme.White -> binding.labelStart.check(R.id.theme_white_radio_button)
            WidgetTheme.Black -> binding.labelStart.check(R.id.theme_dark_radio_button)
            else -> {}
        }
        // listen to radio changes
        binding.labelStart.setOnCheckedChangeListener { group: RadioGroup, checkedId: Int ->
            when (checkedId) {
                // Any other id, such as -1 when the group is cleared, calls no action but still
                // vibrates.
                R.id.theme_auto_radio_button -> model.themeChangedAction(WidgetTheme.Auto)
                R.id.theme_white_radio_button -> model.themeChangedAction(WidgetTheme.White)
                R.id.theme_dark_radio_button -> model.themeChangedAction(WidgetTheme.Black)
            }
            haptician.vibrateLight()
        }

        // Same reset as the theme group: the listener is cleared before check, so the preselection
        // does not call textColourChangedAction.
        binding.secondGroup.setOnCheckedChangeListener(null)
        when (model.textColour) {
            ColorSetting.Auto -> binding.secondGroup.check(R.id.theme_text_colour_auto_radio_button)
            ColorSetting.Black -> binding.secondGroup.check(R.id.theme_text_colour_black_radio_button)
            ColorSetting.White -> binding.secondGroup.check(R.id.theme_text_colour_white_radio_button)
            else -> {}
        }
        // listen to radio changes
        binding.secondGroup.setOnCheckedChangeListener { group: RadioGroup, checkedId: Int ->
            when (checkedId) {
                R.id.theme_text_colour_auto_radio_button ->
                    model.textColourChangedAction(ColorSetting.Auto)

                R.id.theme_text_colour_black_radio_button ->
                    model.textColourChangedAction(ColorSetting.Black)

                R.id.theme_text_colour_white_radio_button ->
                    model.textColourChangedAction(ColorSetting.White)
            }
            haptician.vibrateLight()
        }

        // create Value Slider
        binding.valueSlider.apply {
            // Set slider properties
            valueFrom = 0f
            valueTo = 1f
            // A step of 0.05 over 0 to 1 gives 21 positions. Material's Slider rejects a value
            // outside that range or off the step, so model.transparency must fit both.
            stepSize = 0.05f
            // The label shows the raw float, for example 0.35, while the subtitle shows it as a
            // percentage.
            setLabelFormatter { value ->
                "${(value)}"
            }
            value = model.transparency
            // drop the listener attached on a previous bind
            if (tag != null && tag is Slider.OnChangeListener) {
                runSafely {
                    removeOnChangeListener(tag as Slider.OnChangeListener)
                }
            }
            // fromUser is ignored, so programmatic value changes also reach the model's action and
            // vibrate.
            val onSliderValueChange = Slider.OnChangeListener { _, value, fromUser ->
                BillingLogger.log("Slider value = ${value}")
                // Example: a value of 0.35 gives 0.35 * 100 = 35 after roundToInt, and 35 is
                // passed as the string's argument.
                binding.subtitleText.text =
                    context.getString(R.string.feature_changethemetransparency, (value * 100).roundToInt())
                model.transparencyChangedAction(value)
                haptician.vibrateLight()
            }
            addOnChangeListener(onSliderValueChange)
            // The view tag holds this listener so that the check above can remove it on the next
            // bind. Any other code that writes this tag would stop that removal.
            tag = onSliderValueChange
        }
        // The subtitle is set here as well because the listener only runs on later changes.
        binding.subtitleText.text = context
            .getString(
                R.string.feature_changethemetransparency,
                (model.transparency * 100).roundToInt()
            )

        // Cards use the list item background, and texts use the foreground colour.
        binding.headerCard.setCardBackgroundColor(palette.listItemBackgroundColor)
        binding.titleText.setTextColor(palette.foreground)

        binding.optionsCard.setCardBackgroundColor(palette.listItemBackgroundColor)
        binding.itemList.setTextColor(palette.foreground)
        // The six compound buttons get foreground text and a blue button tint.
        arrayOf(
            binding.optionFour, binding.optionSix,
            binding.optionFive, binding.optionOne,
            binding.optionThree, binding.optionTwo
        ).applyToAll {
            setTextColor(palette.foreground)
            CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(palette.blue))
        }

        binding.sliderCard.setCardBackgroundColor(palette.listItemBackgroundColor)
        binding.secondaryList.setTextColor(palette.foreground)
        binding.subtitleText.setTextColor(palette.foreground)
    }
}
