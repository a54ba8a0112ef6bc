/*
 * Renders a report screen with a title, a message, a multiline text field, an optional checkbox
 * row, and either a progress spinner or a send button, chosen from an ErrorReportState.
 * ReportErrorsScreen keeps the typed text and the checkbox value itself. On a send from the
 * keyboard, the trailing icon or the button, it hands both to the caller as a
 * ReportAnalystErrorsUiAction.ShowMessage. UserInputText wraps ErrorInputTextField and tags it
 * with a content description and a custom keyboardShownProperty semantics flag. Focus changes flow
 * up from the field through onKeyboardShownChange into keyboardShown, which feeds hasFocus and
 * that flag on the next composition.
 */
package app.ai.report_errors

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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

/**
 * Stateful screen: the caller supplies only the report state, texts, the showLoading switch and an
 * action sink, while the input text, checkbox and focus flag live here.
 */
@Composable
fun ReportErrorsScreen(
    state: ErrorReportState,
    titleText: String,
    messageText: String,
    buttonText: String,
    showLoading: Boolean,
    action: (ReportAnalystErrorsUiAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // TextFieldValue.Saver keeps both the text and the cursor/selection across configuration
    // changes, whereas the checkbox below uses plain remember and resets to true when the screen
    // is recreated.
    var inputText by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
    val checked = remember { mutableStateOf(true) }
    // True for Idle or Failure, while a report can be written or sent again; false while it is
    // being sent (Loading). The same flag drives the enabled state of the text field,
    // checkbox, label toggle and button, so they are all enabled or disabled together.
    val showProgressOnly = state == ErrorReportState.Idle || state == ErrorReportState.Failure
    // Starts false and is only changed by the field's focus callback; it is passed down both as
    // keyboardShown and as hasFocus.
    var keyboardShown by remember { mutableStateOf(false) }
    // Reads the text and checkbox at call time, so each send carries the latest values; it does no
    // blank check itself, so the keyboard/icon path filters blank text below while the button
    // calls this directly.
    val sendReport = {
        action(
            ReportAnalystErrorsUiAction.ShowMessage(
                inputText.text,
                checked.value
            )
        )
    }
    Column(
        modifier = Modifier.background(MaterialTheme.colorScheme.background)
    ) {
        Text(
            text = titleText, modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = messageText, modifier = Modifier
                .padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The caller's modifier is applied to this input row, not to the outer Column.
        Row(
            modifier = modifier.padding(horizontal = 0.dp, vertical = 0.dp)
        ) {
            UserInputText(
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterVertically),
                value = inputText,
                keyboardShown = keyboardShown,
                hasFocus = keyboardShown,
                onValueChange = { inputText = it },
                onSend = {
                    if (inputText.text.isNotBlank()) {
                        sendReport()
                    }
                },
                onKeyboardShownChange = { keyboardShown = it },
                enabled = showProgressOnly,
            )
            Spacer(modifier = Modifier.width(1.dp))
        }
        // The checkbox row depends only on showLoading, independent of state.
        if (showLoading) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = checked.value,
                    onCheckedChange = { checked.value = it },
                    enabled = showProgressOnly,
                )
                // A click on the label toggles the checkbox too; clickable itself is never
                // disabled, so the showProgressOnly check is what keeps the label inert while
                // sending.
                Text(
                    text = stringResource(2131886160),
                    modifier = Modifier.clickable {
                        if (showProgressOnly) {
                            checked.value = !checked.value
                        }
                    },
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // In Empty the spinner replaces the button; showProgressOnly is false there as well, so
        // the field, checkbox and label are all disabled.
        if (state == ErrorReportState.Empty) {
            Box(
                modifier = Modifier
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
                    .fillMaxWidth()
            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(32.dp)
                        .align(Alignment.Center),
                    color = MaterialTheme.colorScheme.primary,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant,
                )
            }
        } else {
            Column {
                // Loading is matched by type, unlike the equality checks used for the other
                // states; the error-coloured notice appears above a button that is disabled in
                // this state.
                if (state is ErrorReportState.Loading) {
                    Text(
                        text = stringResource(2131887184),
                        modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Button(
                    onClick = { sendReport() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
                    enabled = showProgressOnly,
                    shape = RoundedCornerShape(2.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                ) {
                    Text(
                        text = buttonText,
                        color = MaterialTheme.colorScheme.onPrimary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}

/**
 * BoxScope receiver is needed for align(), so the hint text can be overlaid on the field inside
 * the caller's Box; focus is requested once when the field first enters composition.
 */
@Composable
private fun BoxScope.ErrorInputTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    onSend: () -> Unit,
    keyboardType: KeyboardType,
    hasFocus: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    val focusRequester = remember { FocusRequester() }
    // Seeded from hasFocus only on first composition, later hasFocus values are ignored; it
    // remembers the last reported focus so repeated onFocusChanged events with the same value are
    // dropped.
    var keyboardShown by remember { mutableStateOf(hasFocus) }
    // Primary when the text has visible characters, otherwise faded onBackground; it colours both
    // the focused indicator and the send icon, so the icon looks muted while input is blank.
    val inputTextColor = if (value.text.isNotBlank()) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f)
    }
    // The trailing icon's modifier order matters: clickable then size(48) then padding(16) gives a
    // 48dp touch target drawing a 16dp icon, and its click runs the same onSend as the IME Send
    // key.
    TextField(
        value = value,
        modifier = modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .align(Alignment.CenterStart)
            .focusRequester(focusRequester)
            .onFocusChanged { event ->
                // Report only actual focus transitions to the caller
                if (keyboardShown != event.isFocused)
                    onFocusChanged(event.isFocused)
                // Updated after the comparison so the next event is compared against this one.
                keyboardShown = event.isFocused
            },
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Sentences,
            keyboardType = keyboardType,
            imeAction = ImeAction.Send
        ),
        keyboardActions = KeyboardActions(onSend = { onSend() }),
        shape = cornerShape,
        colors = TextFieldDefaults.colors(
            unfocusedIndicatorColor = MaterialTheme.colorScheme.outline,
            cursorColor = MaterialTheme.colorScheme.primary,
            focusedTextColor = MaterialTheme.colorScheme.onBackground,
            unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
            focusedIndicatorColor = inputTextColor,
        ),
        textStyle = LocalTextStyle.current.copy(
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 14.sp,
        ),
        onValueChange = { newInputText ->
            onValueChange(newInputText)
        },
        enabled = enabled,
        maxLines = 12,
        trailingIcon = {
            Icon(
                painter = painterResource(2131231155),
                contentDescription = stringResource(2131886396),
                modifier = Modifier
                    .clickable { onSend() }
                    .size(48.dp)
                    .padding(16.dp),
                tint = inputTextColor,
            )
        }
    )
    // Hint colour comes from bodyLarge's copy, which overrides the color argument passed alongside
    // it.
    val hintColor = MaterialTheme.colorScheme.onSurfaceVariant
    // Uses isEmpty, not isNotBlank: text of only spaces hides the hint yet still shows the muted
    // indicator and icon colour.
    if (value.text.isEmpty()) {
        // Start padding 32dp is the field's 16dp outer padding plus 16dp more, so the hint starts
        // inside the field rather than at its edge.
        Text(
            text = stringResource(2131886174),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 32.dp),
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
            style = MaterialTheme.typography.bodyLarge.copy(color = hintColor),
        )
    }
    // Keyed on Unit, so this runs once per entry into composition, not on every recomposition or
    // text change.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}

/**
 * All four corners of the field share this 2dp radius through cornerShape.
 */
private const val LIGHT_STROKE_WIDTH = 2
private val strokeWidth = LIGHT_STROKE_WIDTH.dp
private val cornerShape = RoundedCornerShape(
    topStart = strokeWidth,
    topEnd = strokeWidth,
    bottomEnd = strokeWidth,
    bottomStart = strokeWidth,
)

/**
 * Lays the field out full width in a Row and Box and attaches semantics; it holds no state, so
 * focus and text changes go straight back to the caller.
 */
@Composable
private fun UserInputText(
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (TextFieldValue) -> Unit,
    onSend: () -> Unit,
    value: TextFieldValue,
    keyboardShown: Boolean,
    onKeyboardShownChange: (Boolean) -> Unit,
    hasFocus: Boolean,
    enabled: Boolean,
) {
    // Resolved here because stringResource is composable and cannot be called inside the
    // non-composable semantics block.
    val described = stringResource(2131886399)
    Row(
        modifier = modifier
            .wrapContentHeight()
            .fillMaxWidth()
    ) {
        Box(
            contentAlignment = Alignment.Center
        ) {
            ErrorInputTextField(
                value = value,
                onValueChange = onValueChange,
                onFocusChanged = onKeyboardShownChange,
                onSend = onSend,
                keyboardType = keyboardType,
                hasFocus = hasFocus,
                enabled = enabled,
                modifier = Modifier.semantics {
                    contentDescription = described
                    // Publishes the parent's keyboardShown value in the semantics tree under
                    // KeyboardShownKey, where it can be matched by key.
                    keyboardShownProperty = keyboardShown
                },
            )
        }
    }
}

/**
 * The name string identifies the property in the semantics tree; keyboardShownProperty below
 * delegates reads and writes to this key.
 */
private val KeyboardShownKey = SemanticsPropertyKey<Boolean>("KeyboardShownKey")

// Semantics flag carrying whether the input field holds the keyboard focus
var SemanticsPropertyReceiver.keyboardShownProperty by KeyboardShownKey
