/*
 * Builds the Compose UI for a health-check log: a toolbar, notices, a button to start a new check,
 * and one card per summary with an editable notes field. HealthCheckLogScreen takes a Summaries
 * view state and keeps each summary's note text and edit flag in state maps keyed by summaryId. It
 * passes these down through SummaryItem to NotesInputTextField. No composable here changes data
 * itself; every tap or edit becomes an AIHealthCheckUiAction handed to the uiActions or onAction
 * callback. Note text is reported upward on each keystroke through NotesEdited, and again through
 * SaveNoteEdits when the keyboard's Done action fires.
 */
package com.belverel.sw.ion.ui_v2.ai_health_check

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.time.Clock
import com.belverel.sw.ion.R
import app.ui.compose.EMGeneralTopAppBar
import app.time.TimeFormatter
import java.util.Date
import app.healthcheck.AIHealthCheckUiModel

/**
 * Decides its look by comparing the availability time in milliseconds with Clock.now(); a time
 * exactly equal to now counts as available. When isNewHealthCheck is false and the time has been
 * reached, it shows the surface colour with a 3dp shadow. Otherwise it is flat on the background
 * colour. For example, a date one hour ahead gives a flat button plus a line showing the date. It
 * has no click handling of its own; callers attach it through modifier.
 */
@Composable
internal fun RunHealthCheckButton(availabilityDate: Date, modifier: Modifier = Modifier, isNewHealthCheck: Boolean = false) {

    // Read once per composition and not backed by state, so the button does not switch on its own
    // when the time passes; it only changes when something else recomposes it.
    val isBeforeNow = availabilityDate.time <= Clock.now()
    val textRes = if (isNewHealthCheck) R.string.str_healthCheckRoutine_run else R.string.str_healthCheckRoutine_new
    val color = if (!isNewHealthCheck && isBeforeNow) {
        MaterialTheme.colorScheme.surface
    } else {
        MaterialTheme.colorScheme.background
    }
    val elevation = if (!isNewHealthCheck && isBeforeNow) 3.dp else 0.dp
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = color,
        shadowElevation = elevation
    ) {
        Row(
            modifier = Modifier.padding(16.dp).wrapContentHeight(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = 2131231164),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            // The weight makes the text column take all remaining width, which pushes the trailing
            // icon or spinner to the far end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(id = textRes),
                    modifier = Modifier.padding(start = 16.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium
                )
                // Until the next check is available, show when it will be
                if (!isBeforeNow) {
                    // Uses formatDate, so only the date of availabilityDate is shown, not its time
                    // of day.
                    Text(
                        text = stringResource(2131886684, formatDate(availabilityDate)),
                        modifier = Modifier.padding(start = 16.dp, top = 4.dp),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // While a new check is marked as in progress, a small spinner takes the place of the
            // trailing icon.
            if (isNewHealthCheck) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant
                )
            } else {
                Icon(
                    painter = painterResource(id = 2131231174),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}

/**
 * Extends BoxScope so that the field and its placeholder can both be aligned to CenterStart inside
 * the caller's Box, drawn on top of each other. Focus runs in both directions. hasFocus pulls
 * focus in through the FocusRequester, and real focus changes are reported back through
 * onEditingChanged. On Done, the keyboard is hidden and focus cleared before onTap is called.
 */
@Composable
private fun BoxScope.NotesInputTextField(
    text: TextFieldValue,
    onTextChanged: (TextFieldValue) -> Unit,
    onEditingChanged: (Boolean) -> Unit,
    onTap: () -> Unit,
    keyboardType: KeyboardType,
    hasFocus: Boolean,
    modifier: Modifier = Modifier,
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    val containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)

    // Keyed on hasFocus, so the effect runs again only when the flag changes. A false value does
    // nothing here; focus is released only through clearFocus elsewhere.
    LaunchedEffect(key1 = hasFocus) {
        if (hasFocus) {
            focusRequester.requestFocus()
        }
    }
    // onFocusChanged reports every focus change, including focus lost by tapping elsewhere, so the
    // caller's edit flag follows the field's real focus and not only Done presses.
    TextField(
        value = text,
        onValueChange = { newTextValue ->
            onTextChanged(newTextValue)
        },
        modifier = modifier
            .fillMaxWidth()
            .align(Alignment.CenterStart)
            .focusRequester(focusRequester)
            .onFocusChanged { state ->
                onEditingChanged(state.isFocused)
            },
        textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface),
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Sentences,
            keyboardType = keyboardType,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = {
            keyboardController?.hide()
            focusManager.clearFocus()
            onTap()
        }),
        maxLines = 12,
        shape = RoundedCornerShape(6.dp),
        colors = TextFieldDefaults.colors(
            focusedTextColor = MaterialTheme.colorScheme.onSurface,
            unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
            focusedContainerColor = containerColor,
            unfocusedContainerColor = containerColor,
            cursorColor = MaterialTheme.colorScheme.primary,
            focusedIndicatorColor = MaterialTheme.colorScheme.primary,
            unfocusedIndicatorColor = Color.DarkGray
        )
    )
    // The placeholder is a separate sibling Text rather than the TextField's own placeholder slot.
    // It appears only while the text is empty, for example again after every character has been
    // deleted.
    if (text.text.isEmpty()) {
        Text(
            text = stringResource(id = R.string.placeholder_notes),
            modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            style = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurfaceVariant)
        )
    }
}

/**
 * Shows a logo icon and a no-data message in a row.
 */
@Composable
internal fun NoDataNotice(modifier: Modifier = Modifier) {
    Row(modifier = modifier) {
        Icon(
            painter = painterResource(id = R.drawable.logo),
            contentDescription = null,
            modifier = Modifier.size(24.dp).padding(2.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Text(
            text = stringResource(id = R.string.str_healthCheckRoutine_no_data),
            modifier = Modifier.padding(start = 12.dp),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Holds note text and edit flags in remembered maps. They survive recompositions and list
 * refreshes, but not removal of this composable from composition. The LazyColumn order is fixed:
 * offline notice, then the no-data notice and run button, then one card per summary in list order.
 */
@Composable
fun HealthCheckLogScreen(
    viewState: HealthCheckViewState.Summaries,
    uiActions: (AIHealthCheckUiAction) -> Unit,
    scrollState: LazyListState,
    modifier: Modifier = Modifier,
) {
    val notesState = remember { mutableStateMapOf<String, TextFieldValue>() }
    val notesEditState = remember { mutableStateMapOf<String, Boolean>() }
    val focusManager = LocalFocusManager.current

    // Keep already typed notes and edit flags, only add entries for new summaries
    for (summary in viewState.summaries) {
        // summary.notes only seeds the field the first time a summaryId is seen. After that, the
        // locally held value is kept even if a later view state carries different notes for the
        // same id.
        if (notesState[summary.summaryId] == null) {
            notesState[summary.summaryId] = TextFieldValue(summary.notes)
        }
        if (notesEditState[summary.summaryId] == null) {
            notesEditState[summary.summaryId] = false
        }
    }

    // Keyed on the summaries list, so each new list (for example after a delete or a new check)
    // clears focus and closes any open notes field. There is nothing to undo, hence the empty
    // onDispose.
    DisposableEffect(key1 = viewState.summaries) {
        focusManager.clearFocus()

        onDispose { }
    }

    Box(
        modifier = modifier.background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp),
            state = scrollState
        ) {

            // The offline notice, when flagged, is always the first item.
            if (viewState.showOfflineSyncNotice) {
                item {
                    OfflineNotice()
                }
            }

            if (viewState.showNewSummaryButton) {

                // The no-data notice appears only when the run button is also shown. With the
                // button hidden and no summaries, the list is empty.
                if (viewState.summaries.isEmpty()) {
                    item {
                        NoDataNotice()
                    }
                }

                item {
                    // Passes false for isNewHealthCheck, so this button always shows the trailing
                    // icon and its elevation depends only on the date. The click sends
                    // NewHealthCheck whether or not the date has passed.
                    RunHealthCheckButton(viewState.nextHealthCheckAvailableDate, Modifier.padding(top = 16.dp).clickable { uiActions(AIHealthCheckUiAction.NewHealthCheck) }, false)
                }
            }

            // Items have no keys, but per-card text and flags live in the maps keyed by summaryId,
            // so they follow the summary rather than the position in the list.
            for (summary in viewState.summaries) {
                item {
                    SummaryItem(
                        summary,
                        uiActions,
                        notesState[summary.summaryId] ?: TextFieldValue(summary.notes),
                        {
                            // The local map is updated first so the field shows the new text at
                            // once; the change is then reported upward with the plain string.
                            notesState[summary.summaryId] = it
                            uiActions(AIHealthCheckUiAction.NotesEdited(summary.summaryId, it.text))
                        },
                        notesEditState[summary.summaryId] ?: false,
                        {
                            // Storing the flag closes the loop with NotesInputTextField: a true
                            // value is passed back as hasFocus and keeps focus requested.
                            notesEditState[summary.summaryId] = it
                        },
                        Modifier.padding(top = 16.dp)
                    )
                }
            }
        }
    }
}

/**
 * Shows the offline message as a flat rounded panel on the background colour.
 */
@Composable
internal fun OfflineNotice(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = MaterialTheme.colorScheme.background
    ) {
        Text(
            text = stringResource(id = R.string.str_healthCheckRoutine_offline),
            modifier = Modifier.padding(16.dp)
        )
    }
}

/**
 * The whole Box is the click target. The icon is sized 40 by 48 dp, and then 12dp padding on each
 * side leaves a 16 by 24 dp area for the glyph.
 */
@Composable
private fun SummaryCardAction(modifier: Modifier = Modifier, icon: Int, onClick: () -> Unit) {
    Box(modifier = modifier.clickable { onClick() }) {
        Icon(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.size(40.dp, 48.dp).padding(12.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}

/**
 * Cards whose summary is new get a 1dp primary-colour border and an extra delete action. The
 * summary text is drawn with an inline image placed before it. The notes field sits at the bottom,
 * wrapped in a padded Box because NotesInputTextField needs a BoxScope.
 */
@Composable
private fun SummaryItem(
    it: AIHealthCheckUiModel,
    uiActions: (AIHealthCheckUiAction) -> Unit,
    notesTextState: TextFieldValue, onNotesTextStateChanged: (TextFieldValue) -> Unit,
    notesEdit: Boolean,
    onNotesEditChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val border = if (it.isNew) BorderStroke(1.dp, MaterialTheme.colorScheme.primary) else null

    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 3.dp,
        border = border
    ) {
        Column {
            Row(
                modifier = Modifier
                    .wrapContentHeight()
                    .padding(start = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = formatTime(it.date),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(modifier = Modifier.weight(1f))
                Row(modifier = Modifier.padding(vertical = 8.dp)) {
                    if (it.isNew) {
                        // Delete is offered only while the summary is marked new; older summaries
                        // show just the report and copy actions.
                        SummaryCardAction(icon = 2131231224, onClick = { uiActions(AIHealthCheckUiAction.Delete(it.summaryId)) })
                    }
                    SummaryCardAction(icon = 2131231079, onClick = { uiActions(AIHealthCheckUiAction.ReportErrors(it.summaryId)) })
                    SummaryCardAction(
                        modifier = Modifier.padding(end = 8.dp),
                        icon = 2131231067,
                        onClick = { uiActions(AIHealthCheckUiAction.CopyToClipboard(it.summary, formatTime(it.date), notesTextState.text)) }
                    )
                }
            }
            // The id here must match the id used in appendInlineContent below. If it did not, Text
            // would show the alternate text "[icon]" instead of the image.
            val inlineContent = getInlineContent("inlineDrawable", painterResource(id = 2131231000))
            val summaryText: AnnotatedString = buildAnnotatedString {
                appendInlineContent("inlineDrawable", "[icon]")
                append(" ")
                append(it.summary)
            }
            Text(
                text = summaryText,
                modifier = Modifier.padding(16.dp, 8.dp, 16.dp, 16.dp),
                color = MaterialTheme.colorScheme.secondary,
                inlineContent = inlineContent,
                style = MaterialTheme.typography.bodyMedium
            )
            Box(modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
                // onTap sends SaveNoteEdits with the text held at the latest composition. Because
                // each keystroke recomposes with the new value, this is the text on screen when
                // Done is pressed.
                NotesInputTextField(
                    notesTextState,
                    onNotesTextStateChanged,
                    onNotesEditChanged,
                    { uiActions(AIHealthCheckUiAction.SaveNoteEdits(it.summaryId, notesTextState.text)) },
                    KeyboardType.Text,
                    notesEdit,
                    Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Builds a square placeholder whose width and height both equal size. Because the default is given
 * in sp, the image scales with the user's font size. It is aligned above the baseline so it sits
 * on the line like a glyph.
 */
private fun getInlineContent(id: String, painter: Painter, size: TextUnit = 16.sp): Map<String, InlineTextContent> {
    return mapOf(
        id to InlineTextContent(Placeholder(size, size, PlaceholderVerticalAlign.AboveBaseline)) {
            Image(painter = painter, contentDescription = null)
        }
    )
}

/**
 * Formats the card header time through TimeFormatter.formatTime.
 */
private fun formatTime(date: Date): String {
    return TimeFormatter.formatTime(date)
}

/**
 * Formats the run button's availability date through TimeFormatter.formatDate.
 */
private fun formatDate(date: Date): String {
    return TimeFormatter.formatDate(date)
}

/**
 * The navigation icon sends NavIconClicked. The title falls back to the main_title string when
 * name is null, and the battery line appears only when it is non-null. The single action appears
 * only when newHealthCheck is non-null; tapping it sends InfoButtonClicked.
 */
@Composable
fun HealthCheckToolbar(
    name: String?,
    deviceBatteryLevel: AnnotatedString?,
    newHealthCheck: String?,
    onAction: (AIHealthCheckUiAction) -> Unit,
    modifier: Modifier = Modifier,
    scrollBehavior: TopAppBarScrollBehavior? = null
) {
    // The same colour is given for the normal and scrolled container, so the app bar does not
    // change colour when content scrolls beneath it.
    val colors = TopAppBarDefaults.topAppBarColors(MaterialTheme.colorScheme.background, MaterialTheme.colorScheme.background)
    EMGeneralTopAppBar(
        modifier,
        colors,
        scrollBehavior,
        { onAction(AIHealthCheckUiAction.NavIconClicked) },
        {
            Column(horizontalAlignment = Alignment.Start) {
                Text(
                    text = name ?: stringResource(id = R.string.main_title),
                    style = MaterialTheme.typography.titleMedium
                )
                if (deviceBatteryLevel != null) {
                    Text(
                        text = deviceBatteryLevel,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        },
        {
            if (newHealthCheck != null) {
                HealthCheckToolbarAction(modifier.clickable { onAction(AIHealthCheckUiAction.InfoButtonClicked) }) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_trash),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(Color.Red)
                    )
                }
            }
        }
    )
}


/**
 * Gives toolbar actions a fixed 48dp-wide slot that fills the bar's height, with its content
 * centred.
 */
@Composable
fun HealthCheckToolbarAction(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {

    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(48.dp),
        contentAlignment = Alignment.Center,
        content = content
    )
}
