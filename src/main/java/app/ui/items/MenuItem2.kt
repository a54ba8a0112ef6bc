/*
 * Models each kind of menu row as one subclass of a sealed base, and each passes a fixed integer
 * type to the base. The eleven codes, 0 to 10, are all distinct, so the type alone tells the row
 * kinds apart. Most items are immutable, and their actions are lambdas the caller supplies.
 * AuthItem, EditTextItem and ThemeItem hold var fields that are changed in place, so every holder
 * of that instance sees the change. AiSetting is a nested style value that Action and Checkbox
 * items can carry.
 */
package app.ui.items

import app.auth2.AuthStateModel
import app.billing3.ActiveSubscription
import app.billing3.Feature
import app.widget.ColorSetting
import app.widget.WidgetTheme

/** Sum type all menu items. */
sealed class MenuItem2(val type: Int) {
    /**
     * Being empty, it adds no members, but it gives MenuItem2.Companion as a target for extension
     * functions.
     */
    companion object

    class HeaderItem(
        val text: String? = null,
    ) : MenuItem2(
        type = 2,
    )

    /**
     * clickAction has no default and must be passed, though null is allowed; highlighted defaults
     * to true and visible to false.
     */
    class ActionItem(
        val title: String,
        val subtitle: String? = null,
        val description: CharSequence? = null,
        val selected: Boolean = false,
        val style: AiSetting? = null,
        val highlighted: Boolean = true,
        val clickAction: (() -> Unit)?,
        val visible: Boolean = false,
        val icon: Feature? = null,
        val badgeCount: Int? = null,
        val badgeIcon: Int? = null,
        val loading: Boolean = false,
        val hasDivider: Boolean = false,
    ) : MenuItem2(type = 0)

    /**
     * dismissable and checkboxAction have no defaults; enabled and disabled are separate flags,
     * and nothing here ties them together.
     */
    class CheckboxItem(
        val title: CharSequence,
        val subtitle: CharSequence? = null,
        val description: CharSequence? = null,
        val checked: Boolean = false,
        val enabled: Boolean = false,
        val highlighted: Boolean = false,
        val style: AiSetting? = null,
        val visible: Boolean = false,
        val dismissable: Boolean,
        val loading: Boolean = false,
        val badged: Boolean = true,
        val clickAction: (() -> Unit)? = null,
        val checkboxAction: (Boolean) -> Unit,
        val icon: Feature? = null,
        val disabled: Boolean = false,
    ) : MenuItem2(type = 1)

    /**
     * All state except clickAction is var, so the item is updated in place rather than rebuilt.
     */
    class AuthItem(
        var authState: AuthStateModel,
        val clickAction: () -> Unit,
        var enabled: Boolean,
        var iconRes: Int?,
        var labelRes: Int?,
    ) : MenuItem2(type = 7) {

        fun setSignedIn(signedIn: Boolean) {
            // copy builds a new AuthStateModel with only isSignedIn changed and keeps every other
            // field.
            authState = authState.copy(isSignedIn = signedIn)
        }

        fun setHasSubscription(hasSubscription: Boolean) {
            authState = authState.copy(hasSubscription = hasSubscription)
        }

        /**
         * This writes the item's enabled flag and leaves authState unchanged.
         */
        fun setCloudSyncEnabled(cloudSyncEnabled: Boolean) {
            enabled = cloudSyncEnabled
        }
    }

    /**
     * text is var so it can be updated in place, while the other fields stay fixed.
     */
    class EditTextItem(
        val title: String,
        var text: String?,
        val hint: String?,
        val maxLength: Int,
        val inputType: CharSequence?,
        val singleLine: Boolean,
        val textChangedAction: (String) -> Unit,
    ) : MenuItem2(type = 6)

    class SubscriptionItem(
        val subscriptionData: ActiveSubscription,
        val subscriptionName: String,
        val subscribeAction: () -> Unit,
        val manageAction: () -> Unit,
    ) : MenuItem2(type = 3)

    class DurationItem(
        val checked: Boolean,
        val duration: Long,
        val iconRes: Int,
        val clickAction: () -> Unit,
    ) : MenuItem2(type = 4)

    class ButtonItem(
        val clickAction: () -> Unit,
    ) : MenuItem2(type = 5)

    /**
     * The three var values hold the current selection, and each has its own change callback.
     */
    class ThemeItem(
        var widgetTheme: WidgetTheme,
        var textColour: ColorSetting,
        var transparency: Float,
        val themeChangedAction: (WidgetTheme) -> Unit,
        val textColourChangedAction: (ColorSetting) -> Unit,
        val transparencyChangedAction: (Float) -> Unit,
    ) : MenuItem2(type = 8)

    class TextItem(
        val text: String,
        val checked: Boolean,
        val clickAction: () -> Unit,
    ) : MenuItem2(type = 9)

    class SubtitleItem(
        val title: String,
        val subtitle: String,
        val clickAction: () -> Unit,
    ) : MenuItem2(type = 10)

    /**
     * Style for AI-powered settings.
     */
    sealed class AiSetting {
        /** On/off settings. */
        sealed class ToggleSetting : AiSetting() {
            /**
             * For example, fromBoolean(true) returns OnState and fromBoolean(false) returns
             * OffState.
             */
            companion object {
                /** Creates a toggle state from a boolean value. */
                fun fromBoolean(value: Boolean): ToggleSetting = if (value) {
                    OnState
                } else {
                    OffState
                }
            }

            /** Off. */
            data object OffState : ToggleSetting() {
                /**
                 * This replaces the data object's default name, OffState, with the label "Off".
                 */
                override fun toString(): String = "Off"
            }

            /** On. */
            data object OnState : ToggleSetting() {
                override fun toString(): String = "On"
            }
        }

        /** AI-powered setting. */
        data object AiPowered : AiSetting() {
            /**
             * This gives the fixed label "AIPowered" instead of the object name AiPowered.
             */
            override fun toString(): String = "AIPowered"
        }
    }
}
