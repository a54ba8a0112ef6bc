/*
 * Supplies a new observable state holding an empty TextFieldValue each time it is invoked.
 */
package conversation.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue

internal object DefaultFieldValueHolder : () -> MutableState<TextFieldValue> {
    override fun invoke(): MutableState<TextFieldValue> = mutableStateOf(TextFieldValue())
}
