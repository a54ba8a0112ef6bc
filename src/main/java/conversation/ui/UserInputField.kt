/*
 * Renders a message input row: an outlined text field with a send icon, an overlaid placeholder
 * and a focus flag in semantics. UserInputField owns the saveable text and a focus flag, passes
 * them down through inputText to inputTextField, and gets edits, focus changes and send requests
 * back as callbacks. A send, from the icon or the keyboard's Send action, goes through only for
 * non-blank text: it passes the text to sendMessage, clears the field and calls onClick.
 */
package conversation.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val FieldPadding = 10.dp

/**
 * Same radius on all four corners, giving a uniform rounded rectangle.
 */
private val FieldShape = RoundedCornerShape(
    FieldPadding,
    FieldPadding,
    FieldPadding,
    FieldPadding,
)

/**
 * Set on the field from UserInputField's focus flag; reading this key from the semantics tree
 * yields that flag.
 */
private val KeyboardShownKey = SemanticsPropertyKey<Boolean>("KeyboardShownKey")

// Exposes whether the input field currently holds focus to the semantics tree.
var SemanticsPropertyReceiver.keyboardShownProperty by KeyboardShownKey

/**
 * sendMessage receives the text on each send; onClick runs after each send and whenever the field
 * gains focus.
 */
@Composable
fun UserInputField(
    sendMessage: (String) -> Unit,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = NoOpAction,
) {
    // TextFieldValue.Saver keeps text and selection across configuration changes;
    // DefaultFieldValueHolder supplies the empty starting value.
    val inputValue =
        rememberSaveable(
            stateSaver = TextFieldValue.Saver,
            init = DefaultFieldValueHolder,
        )
    // Plain remember, so unlike the text this resets to false after recreation.
    val isFocused = remember { mutableStateOf(false) }
    val sendMessageAndClear =
        remember(sendMessage, inputValue, onClick) {
            {
                // Reads the state when called, so the latest typed text is sent.
                sendMessage(fieldValueOf(inputValue).text)
                // A fresh TextFieldValue also resets the cursor and selection to 0.
                setFieldValueOf(inputValue, TextFieldValue())
                onClick()
            }
        }

    Row(
        modifier = modifier.padding(0.dp, 0.dp),
    ) {
        // The focus callback calls onClick only on gaining focus, then stores the flag that feeds
        // keyboardShown and focused.
        inputText(
            modifier = Modifier.weight(1f).align(Alignment.CenterVertically),
            onValueChange = { setFieldValueOf(inputValue, it) },
            onClick = {
                if (fieldValueOf(inputValue).text.isNotBlank()) {
                    // Blank guard: '   ' is ignored with no send, clear or onClick, while 'hi ' is
                    // sent with its trailing space.
                    sendMessageAndClear()
                }
            },
            value = fieldValueOf(inputValue),
            keyboardShown = isFocusStateSet(isFocused),
            onFocusChange = {
                if (it) onClick()
                setFocusState(isFocused, it)
            },
            focused = isFocusStateSet(isFocused),
        )
        Spacer(modifier = Modifier.width(1.dp))
    }
}

/**
 * Wraps the field in a full-width row and attaches the hint as content description and the focus
 * flag under KeyboardShownKey.
 */
@Composable
private fun inputText(
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (TextFieldValue) -> Unit,
    onClick: () -> Unit,
    value: TextFieldValue,
    keyboardShown: Boolean,
    onFocusChange: (Boolean) -> Unit,
    focused: Boolean,
) {
    // Resolved here because stringResource is composable and the semantics block below is not.
    val hint = stringResource(2131886399)
    Row(
        modifier =
            modifier
                .wrapContentHeight()
                .fillMaxWidth(),
    ) {
        Box {
            inputTextField(
                value = value,
                onValueChange = onValueChange,
                onFocusChange = onFocusChange,
                onClick = onClick,
                keyboardType = keyboardType,
                focused = focused,
                modifier =
                    Modifier.semantics {
                        contentDescription = hint
                        // Comes from UserInputField's flag, not from inputTextField's own
                        // focusState.
                        keyboardShownProperty = keyboardShown
                    },
            )
        }
    }
}

/**
 * Draws the field, send icon and placeholder, filters repeated focus reports and requests focus
 * once.
 */
@Composable
private fun BoxScope.inputTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    onFocusChange: (Boolean) -> Unit,
    onClick: () -> Unit,
    keyboardType: KeyboardType,
    focused: Boolean,
    modifier: Modifier = Modifier,
) {
    val focusRequester = remember { FocusRequester() }
    // Seeded from focused only on first composition; afterwards only onFocusChanged updates it.
    val focusState = remember { mutableStateOf(focused) }
    // Tint for the icon and focused border: primary for non-blank text, else dimmed onSurface, so
    // '' and '  ' look the same.
    val textColor =
        if (value.text.isNotBlank()) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
        }

    // Grows to 12 lines; both the keyboard Send action and the icon tap call onClick, which the
    // parent gates on blank text.
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(it) },
        modifier =
            modifier
                .fillMaxWidth()
                .align(Alignment.CenterStart)
                .focusRequester(focusRequester)
                .onFocusChanged { state ->
                    // Only report focus changes that differ from the last seen state.
                    if (isFocusStateSet(focusState) != state.isFocused) {
                        // Only transitions are reported: stored false and now focused calls
                        // onFocusChange(true); a repeated unfocused event calls nothing.
                        onFocusChange(state.isFocused)
                    }
                    setFocusState(focusState, state.isFocused)
                },
        textStyle =
            LocalTextStyle.current.copy(
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
            ),
        trailingIcon = {
            Icon(
                painter = painterResource(2131231177),
                contentDescription = stringResource(2131886398),
                modifier =
                    Modifier
                        .clickable { onClick() }
                        .size(56.dp)
                        .padding(16.dp),
                tint = textColor,
            )
        },
        keyboardOptions =
            KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = keyboardType,
                imeAction = ImeAction.Send,
            ),
        keyboardActions = KeyboardActions(onSend = { onClick() }),
        maxLines = 12,
        shape = FieldShape,
        colors =
            OutlinedTextFieldDefaults.colors(
                focusedTextColor = MaterialTheme.colorScheme.onSurface,
                unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                cursorColor = MaterialTheme.colorScheme.primary,
                focusedBorderColor = textColor,
                unfocusedBorderColor = MaterialTheme.colorScheme.outline,
            ),
    )

    val placeholderColor = MaterialTheme.colorScheme.onSurfaceVariant
    // isEmpty, not isBlank: a field of only spaces hides the placeholder while the send tint stays
    // dimmed.
    if (value.text.isEmpty()) {
        // As the later Box child, it is drawn over the field's start, inset 16 dp.
        Text(
            text = stringResource(2131886867),
            modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            style = MaterialTheme.typography.bodyMedium.copy(color = placeholderColor),
        )
    }

    // Keyed on Unit, so it runs once on entering composition; the focus gained then reaches the
    // parent, which calls onClick.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}

private fun fieldValueOf(value: MutableState<TextFieldValue>): TextFieldValue = value.value

private fun setFieldValueOf(
    value: MutableState<TextFieldValue>,
    fieldValue: TextFieldValue,
) {
    value.value = fieldValue
}

private fun isFocusStateSet(value: MutableState<Boolean>): Boolean = value.value

private fun setFocusState(
    value: MutableState<Boolean>,
    focused: Boolean,
) {
    value.value = focused
}
