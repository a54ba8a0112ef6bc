/*
 * Renders the chat screen: a tiled, theme-dependent wallpaper behind a reversed message list and
 * an input bar, plus the toolbar shown with it. conversationContent owns the list's scroll state
 * and hands it to messageSection, which emits optional error and waiting rows, the messages and a
 * time-range note, and scrolls to the newest end when the message count changes. Each message
 * passes through message, authorAndTextMessage, chatItemBubble and clickableMessage, where first
 * and last flags taken from its neighbours choose avatar, spacing and bubble shape. Events raised
 * here are passed out through onAction as ConversationEvent values, and the only state kept
 * outside composition is a file-level message counter.
 */
package conversation.ui

import com.belverel.sw.ion.R
import app.extensions.isLight
import app.solar.ThemeSetting
import app.ui.compose.EMGeneralTopAppBar
import app.ui.compose.NavIcon
import conversation.ui.ChatMessage
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

@Composable
fun conversationContent(
    themeSetting: ThemeSetting,
    uiState: ConversationUiState,
    onAction: (ConversationEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // The same LazyListState goes to messageSection and to the input bar's scroll lambda, so both
    // move the one list.
    val scrollState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val wallpaperAsset = chatBackground(themeSetting)

    // Keyed on the bitmap, so the shader brush is rebuilt only when the theme picks a different
    // wallpaper, not on every recomposition.
    val wallpaper: Brush = remember(wallpaperAsset) {
        // Repeated tiling on both axes lets a small image cover a column of any size.
        var shader = ImageShader(wallpaperAsset, tileModeX = TileMode.Repeated, tileModeY = TileMode.Repeated)
        ShaderBrush(shader)
    }

    Column(
        modifier = modifier.background(wallpaper)
    ) {
        Spacer(modifier = Modifier.height(1.dp).background(MaterialTheme.colorScheme.surfaceVariant))
        Spacer(modifier = Modifier.height(1.dp).fillMaxWidth().background(Color.Black.copy(alpha = 0.1f)))

        // weight(1f) gives the list all height left after the two divider lines and the input
        // surface, keeping the input pinned at the bottom.
        messageSection(
            uiState = uiState,
            onAction = onAction,
            scrollState = scrollState,
            modifier = Modifier.weight(1f)
        )

        Surface(
            modifier = Modifier.padding(8.dp),
            shape = assistantBubbleStyle.basePadding,
            color = MaterialTheme.colorScheme.surface
        ) {
            // Sending wraps the text in ConversationEvent.SendMessage; the third lambda jumps to
            // item 0, which in the reversed list is the newest end.
            UserInputField(
                { onAction(ConversationEvent.SendMessage(it)) },
                Modifier.navigationBarsPadding().imePadding(),
                { coroutineScope.launch { scrollState.scrollToItem(0) } }
            )
        }
    }
}

@Composable
private fun chatBackground(theme: ThemeSetting): ImageBitmap {
    // Each named theme has its own wallpaper; any other setting falls back to the white or dark
    // image depending on whether the current colour scheme is light.
    val wallpaperRes = when (theme) {
        ThemeSetting.LIGHT -> R.drawable.white_wallpaper
        ThemeSetting.DARK -> R.drawable.dark_wallpaper
        ThemeSetting.NAVY -> R.drawable.dark_blue_wallpaper
        ThemeSetting.RACING_GREEN -> R.drawable.racing_green_wallpaper
        ThemeSetting.VIOLET -> R.drawable.deep_violet_wallpaper
        else -> if (MaterialTheme.colorScheme.isLight()) R.drawable.white_wallpaper else R.drawable.dark_wallpaper
    }
    return ImageBitmap.imageResource(id = wallpaperRes)
}

@Composable
fun messageSection(
    uiState: ConversationUiState,
    onAction: (ConversationEvent) -> Unit,
    scrollState: LazyListState,
    modifier: Modifier = Modifier
) {
    val coroutineScope = rememberCoroutineScope()
    Box(modifier = modifier) {
        // With reverseLayout, item 0 is drawn at the bottom, so items emitted earlier here sit
        // lower on screen: error and waiting rows first, then messages, then the info note at the
        // top.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = scrollState,
            reverseLayout = true
        ) {
            if (uiState.responseError) {
                item {
                    responseErrorIndicator(onAction = onAction)
                }
            }
            if (uiState.awaitingResponse) {
                item {
                    awaitingResponseIndicator()
                }
            }
            // Messages
            val messages = uiState.messages
            // Index 0 is emitted first and so appears lowest, just above any error or waiting row.
            for (index in messages.indices) {
                // getOrNull returns null at either end of the list, making the matching flag true
                // unless the author itself is null.
                val previous = messages.getOrNull(index -1)
                val upcomingAfter = messages.getOrNull(index+1)
                // Compares against the entry at index - 1, which in the reversed layout is the one
                // drawn directly below this message.
                val isFirstMessageByAuthor = previous?.author != uiState.messages[index].author
                // Compares against the entry at index + 1, drawn directly above; for authors A, A,
                // B at indices 0 to 2, index 1 gets isFirst false and isLast true.
                val isLastMessageByAuthor = upcomingAfter?.author != uiState.messages[index].author

                // Display the message; the assistant avatar is shown on the last message of a run
                item {
                    message(
                        msg = uiState.messages[index],
                        isFirst = isFirstMessageByAuthor,
                        isLast = isLastMessageByAuthor
                    )
                }
            }

            // Information
            if (uiState.dataTimeRangeMillis != null) {
                item {
                    conversationInfo(uiState.dataTimeRangeMillis)
                }
            }
            // Check if we need to scroll
            if (messages.size > 2) {
                // Scrolls only on a change in count: going from 3 to 4 messages scrolls once, and
                // a later pass that still sees 4 does nothing.
                if (messages.size != lastMessageCount) {
                    // Item 0 is the bottom of the reversed list, which is the newest end, including
                    // any error or waiting row shown below the newest message.
                    coroutineScope.launch { scrollState.animateScrollToItem(index = 0) }
                }
            }
            // Stored outside Compose state, so writing it causes no recomposition, and the value
            // is shared by every messageSection call in the process.
            lastMessageCount = messages.size
        }
    }
}

// Message count seen on the previous pass, so the list only scrolls when it changes
private var lastMessageCount = 0

// Top App Bar compose
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun toolbar(
    title: String?,
    subtitle: AnnotatedString?,
    showFirstAction: Boolean,
    secondAction: String?,
    onAction: (ConversationEvent) -> Unit,
    modifier: Modifier = Modifier,
    scrollBehavior: TopAppBarScrollBehavior? = null,
    navIcon: NavIcon
) {
    // Using surface for both container colours means the bar keeps the same colour whether or not
    // content has scrolled under it.
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = MaterialTheme.colorScheme.surface,
        scrolledContainerColor = MaterialTheme.colorScheme.surface
    )
    EMGeneralTopAppBar(
        modifier,
        colors,
        scrollBehavior,
        { onAction(ConversationEvent.NavigateUp) },
        {
            Column(horizontalAlignment = Alignment.Start) {
                Text(
                    text = title ?: stringResource(R.string.conversation_title),
                    style = MaterialTheme.typography.titleMedium
                )
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        },
        {
            if (showFirstAction) {
                toolbarAction(modifier = modifier.clickable { onAction(ConversationEvent.ActionFirst) }) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_verified),
                        modifier = Modifier.size(18.dp),
                        contentDescription = null
                    )
                }
            }

            // Only the nullness of secondAction is used; its text is never shown, and the button
            // always displays the info icon.
            if (secondAction != null) {
                toolbarAction(modifier = modifier.clickable { onAction(ConversationEvent.ActionSecond) }) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_info),
                        modifier = Modifier.size(18.dp),
                        contentDescription = null
                    )
                }
            }
            // The attach action is always present, whatever the other two flags are.
            toolbarAction(modifier = modifier.clickable { onAction(ConversationEvent.ActionThird) }) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_attach),
                    modifier = Modifier.size(18.dp),
                    contentDescription = null
                )
            }
        },
        navIcon
    )
}

@Composable
fun toolbarAction(modifier: Modifier = Modifier, content: @Composable (BoxScope.() -> Unit)) {
    // Each action fills the bar's height in a 48dp wide box with its icon centred.
    Box(
        modifier = modifier.fillMaxHeight().width(48.dp),
        contentAlignment = Alignment.Center,
        content = content
    )
}

// Message row: the assistant avatar or a gap, followed by the bubble
@Composable
fun message(msg: ChatMessage, isFirst: Boolean, isLast: Boolean) {
    val sidePadding = 16.dp
    // isLast adds 8dp above the row, separating one author's run from the next.
    Row(
        modifier = if (isLast) { Modifier.padding(top = 8.dp) } else Modifier,
        verticalAlignment = Alignment.Top
    ) {
        // The avatar takes 12dp padding on each side plus 24dp of image, 48dp in all, matching the
        // spacer so every bubble starts at the same offset.
        if (!msg.isUser && isLast) {
            galsaLiaAvatar()
        } else {
            Spacer(modifier = Modifier.width(48.dp))
        }
        authorAndTextMessage(
            message = msg,
            isFirst = isFirst,
            isLast = isLast,
            modifier = Modifier
                .padding(end = sidePadding)
                .weight(1f)
        )
    }
}

@Composable
fun authorAndTextMessage(
    message: ChatMessage,
    isFirst: Boolean,
    isLast: Boolean,
    modifier: Modifier = Modifier
) {
    // User messages align to the end and assistant messages to the start inside the weighted
    // column.
    val alignment = if (message.isUser) Alignment.End else Alignment.Start

    Column(modifier = modifier, horizontalAlignment = alignment) {
        chatItemBubble(
            message = message,
            isUserStyle = message.isUser,
            isFirst = isFirst,
            isLast = isLast
        )
        // This spacer sits below the bubble; 12dp when isFirst and 4dp otherwise, so spacing
        // between consecutive messages by one author stays tight.
        if (isFirst) {
            Spacer(modifier = Modifier.height(12.dp))
        } else {
            Spacer(modifier = Modifier.height(4.dp))
        }
    }
}

val bubbleSmallPadding = 3.dp
val bubbleLargePadding = 10.dp

/**
 * Both styles share the 3dp and 10dp values and differ only in their alignment, so user and
 * assistant bubbles mirror each other.
 */
val userBubbleStyle = BubbleShapes(bubbleSmallPadding, bubbleLargePadding, BubbleShapes.BubbleAlignment.End)
val assistantBubbleStyle = BubbleShapes(bubbleSmallPadding, bubbleLargePadding, BubbleShapes.BubbleAlignment.Start)

@Composable
fun chatItemBubble(message: ChatMessage, isUserStyle: Boolean, isFirst: Boolean, isLast: Boolean) {

    // Alignment reads message.isUser while colour and shape use isUserStyle; the only caller
    // passes the same value for both.
    val alignment = if (message.isUser) Alignment.End else Alignment.Start

    val bubbleColor = if (isUserStyle) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant

    val bubbleStyle = if (isUserStyle) userBubbleStyle else assistantBubbleStyle

    // Selects a shape by position in the run: alone uses basePadding, middle uses secondPadding,
    // isFirst alone uses firstPadding and isLast alone uses thirdPadding.
    val shape = when {
        isFirst && isLast -> bubbleStyle.basePadding
        !isFirst && !isLast -> bubbleStyle.secondPadding
        isFirst -> bubbleStyle.firstPadding
        else -> bubbleStyle.thirdPadding
    }

    Column(horizontalAlignment = alignment) {

        Surface(
            shape = shape,
            color = bubbleColor
        ) {
            clickableMessage(
                message = message,
                isUserStyle = isUserStyle
            )
        }
    }
}

@Composable
fun clickableMessage(
    message: ChatMessage,
    isUserStyle: Boolean
) {
    // Shadows the parameter with the message's text, so message below is a String.
    val message = message.text
    // LocalContentColor picks up the content colour set by the enclosing bubble Surface; Trim.None
    // keeps the full line height above the first line and below the last.
    val baseStyle = MaterialTheme.typography.bodyMedium.copy(
        color = LocalContentColor.current,
        lineHeightStyle = LineHeightStyle.Default.copy(trim = LineHeightStyle.Trim.None)
    )
    LinkifyText(
        message,
        Modifier.padding(12.dp),
        style = baseStyle.copy(textAlign = if (isUserStyle) { TextAlign.End } else { TextAlign.Start })
    )
}

@Composable
fun RowScope.galsaLiaAvatar() {
    val mediumPadding = 12.dp
    // Declared on RowScope because align(Alignment.Top) is only available inside a Row.
    val modifier = Modifier
        .padding(horizontal = mediumPadding)
        .size(24.dp)
        .border(0.5.dp, MaterialTheme.colorScheme.primary, CircleShape)
        .clip(CircleShape)
        .background(
            Brush.verticalGradient(
                listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary)
            )
        )
        .align(Alignment.Top)
    Image(
        painter = painterResource(id = R.drawable.ic_energy_monitor),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Fit
    )
}

@Composable
fun RowScope.errorAvatar() {
    val mediumPadding = 12.dp
    // Same 48dp footprint as galsaLiaAvatar, so the error row lines up with assistant messages.
    val modifier = Modifier
        .padding(horizontal = mediumPadding)
        .size(24.dp)
        .border(0.5.dp, MaterialTheme.colorScheme.error, CircleShape)
        .clip(CircleShape)
        .background(MaterialTheme.colorScheme.error)
        .align(Alignment.Top)
    Image(
        painter = painterResource(id = R.drawable.ic_error),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Fit
    )
}

@Composable
fun conversationInfo(dataTimeRangeMillis: Long?, modifier: Modifier = Modifier) {
    val label = if (dataTimeRangeMillis != null) {

        // toHours truncates, and anything under one hour, including zero or negative input, is
        // raised to 1: 30 minutes and 90 minutes both give 1.
        val hours = TimeUnit.MILLISECONDS.toHours(dataTimeRangeMillis).let {
            if (it < 1) 1 else it.toInt()
        }

        // Under 48 hours the text uses the hours plural form; from 48 on it switches to whole days
        // by integer division, so 50 or 71 hours both give 2 days.
        val range = if (hours < 48) {
            pluralStringResource(R.plurals.hours_ago_base, hours, hours)
        } else {
            val days = hours / 24
            stringResource(id = R.string.days_ago_base, days)
        }.lowercase()

        stringResource(id = R.string.timestamp_details, range)
    } else {
        stringResource(R.string.readings_to_analyse)
    }
    Row(modifier = modifier.fillMaxWidth()) {
        Image(
            painter = painterResource(id = R.drawable.ic_details_circle),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp).size(16.dp),
            contentDescription = null,
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
        )
        Column(horizontalAlignment = Alignment.Start) {
            Surface(
                modifier = Modifier.padding(start = 0.dp, end = 16.dp),
                shape = assistantBubbleStyle.basePadding,
                color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, Color.Black.copy(alpha = 0.1f))
            ) {
                Text(
                    text = label,
                    modifier = Modifier.padding(12.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = LocalContentColor.current,
                        lineHeightStyle = LineHeightStyle.Default.copy(trim = LineHeightStyle.Trim.None)
                    )
                )
            }
        }
    }
}

@Composable
fun responseErrorIndicator(onAction: (ConversationEvent) -> Unit) {
    Column(
        modifier = Modifier
            .padding(vertical = 8.dp)
    ) {
        Row {
            errorAvatar()
            // Tapping the Retry surface sends ConversationEvent.RetryResponse; the row itself is
            // not clickable.
            Surface(
                modifier = Modifier.wrapContentSize().clickable { onAction(ConversationEvent.RetryResponse) },
                color = MaterialTheme.colorScheme.surface) {
                Text(stringResource(R.string.retry), Modifier.padding(8.dp))
            }
        }
    }
}

@Composable
fun awaitingResponseIndicator() {
    Column(
        modifier = Modifier.padding(vertical = 8.dp)
    ) {
        Row {
            galsaLiaAvatar()
            // An assistant-coloured bubble with the base shape and no content, placed after the
            // assistant avatar.
            Surface(
                modifier = Modifier.wrapContentSize(),
                shape = assistantBubbleStyle.basePadding,
                color = MaterialTheme.colorScheme.surfaceVariant,
                content = {}
            )
        }
    }
}
