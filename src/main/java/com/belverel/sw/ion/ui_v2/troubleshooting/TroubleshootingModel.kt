/*
 * Holds one troubleshooting section: a title, body text, an ordered list of typed items and an
 * optional action button.
 */
package com.belverel.sw.ion.ui_v2.troubleshooting

data class TroubleshootingModel(
    val title: String,
    val body: String,
    val checkedItems: List<TroubleshootingItem>,
    val buttonAction: ButtonAction?
) {
    /**
     * Each subclass only tags the kind of message so it can be shown differently; all of them
     * carry just the text.
     */
    sealed class TroubleshootingItem(val message: String) {
        class HeadingItem(message: String) : TroubleshootingItem(message)
        class WarningItem(message: String) : TroubleshootingItem(message)
        class TipItem(message: String) : TroubleshootingItem(message)
        class StepItem(message: String) : TroubleshootingItem(message)
    }

    data class ButtonAction(val label: String, val action: TroubleshootingAction)
}
