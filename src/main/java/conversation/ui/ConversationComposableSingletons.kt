/*
 * Keeps a fixed set of composable lambdas as vals on one object, so each lambda instance is
 * created once and reused wherever it is passed. Some draw a Lottie animation, an icon or images
 * taken from resource ids. Others call conversationContent, messageSection, toolbar,
 * conversationInfo and the indicators with sample ConversationUiState values and callbacks that do
 * nothing. Several build on each other: buttonLambda passes conversationListLambda as Surface
 * content, and titleSubtitleLambda passes toolbarIconLambda into a small Surface.
 */
package conversation.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import conversation.ui.ChatMessage
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import app.ui.compose.NavIcon
import app.ui.compose.batteryStatePreview
import java.util.concurrent.TimeUnit
import app.solar.ThemeSetting

// Composable lambdas hoisted out of the conversation screen and its previews.
object ConversationComposableSingletons {
    /**
     * The composition is delegated state that holds no animation until the raw resource has
     * loaded. Passing Int.MAX_VALUE as iterations makes the animation loop for as long as it is on
     * screen.
     */
    val chatInputLambda: @Composable () -> Unit = {
        val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(2131820552))
        LottieAnimation(composition, Modifier.size(64.dp, 32.dp), iterations = Int.MAX_VALUE)
    }
    /**
     * fillMaxSize takes the parent's size and the 1 dp padding insets it. Inside the 14 dp Surface
     * in titleSubtitleLambda, the icon therefore draws at 12 dp, tinted onPrimary so it stands out
     * against the primary fill.
     */
    val toolbarIconLambda: @Composable () -> Unit = {
        Icon(painterResource(2131231168), null, Modifier.fillMaxSize().padding(1.dp), MaterialTheme.colorScheme.onPrimary)
    }
    val itemLambda: @Composable LazyItemScope.() -> Unit = {
        awaitingResponseIndicator()
    }
    val systemPromptLambda: @Composable () -> Unit = {
        Box(Modifier.background(MaterialTheme.colorScheme.background)) {
            // The first argument is 28 days, which is 28 × 86,400,000 = 2,419,200,000 ms. The same
            // value is passed to conversationInfo in retentionLambda and periodLambda. The
            // trailing lambda ignores every call.
            conversationContent(ThemeSetting.SYSTEM, ConversationUiState(TimeUnit.DAYS.toMillis(28L), true, true, listOf(ChatMessage("user", "how has my battery been performing lately?"), ChatMessage("Battery AI", "Hello! How can I assist you today with your device's battery performance or any other queries you may have?"))), {})
        }
    }
    /**
     * 5,000,000 ms is 5,000 s, about 83 minutes. The twelve messages come in runs per sender of
     * three, two and one, and each run is labelled counting down, so order and grouping can be
     * checked by eye. The list scroll state is remembered here.
     */
    val conversationListLambda: @Composable () -> Unit = {
        messageSection(ConversationUiState(5000000L, messages = listOf(ChatMessage("user", "3/3"), ChatMessage("user", "2/3"), ChatMessage("user", "1/3"), ChatMessage("Battery AI", "3/3"), ChatMessage("Battery AI", "2/3"), ChatMessage("Battery AI", "1/3"), ChatMessage("user", "2/2"), ChatMessage("user", "1/2"), ChatMessage("Battery AI", "2/2"), ChatMessage("Battery AI", "1/2"), ChatMessage("user", "1/1"), ChatMessage("Battery AI", "1/1"))), {}, rememberLazyListState())
    }
    /**
     * Reuses conversationListLambda as the Surface content, so the same list draws on the surface
     * colour.
     */
    val buttonLambda: @Composable () -> Unit = {
        Surface(color = MaterialTheme.colorScheme.surface, content = conversationListLambda)
    }
    /**
     * The boolean, the string and the empty callback are passed by position. navIcon is passed by
     * name after them.
     */
    val linkLambda: @Composable () -> Unit = {
        toolbar("Acme L2 5G", batteryStatePreview(), true, "https://acme.example", {}, navIcon = NavIcon.Close)
    }
    val retentionLambda: @Composable () -> Unit = {
        conversationInfo(TimeUnit.DAYS.toMillis(28L))
    }
    val titleSubtitleLambda: @Composable () -> Unit = {
        Column {
            Text(text = stringResource(2131886157), modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 4.dp), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A corner radius of 7 dp is half of the 14 dp size, so the Surface is a circle
                // around toolbarIconLambda.
                Surface(modifier = Modifier.size(14.dp), shape = RoundedCornerShape(7.dp), color = MaterialTheme.colorScheme.primary, content = toolbarIconLambda)
                Text(text = stringResource(2131886158), modifier = Modifier.padding(4.dp, 0.dp, 0.dp, 0.dp), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
    val periodLambda: @Composable () -> Unit = {
        Column {
            // The error indicator sits above the info in the Column, and its callback does
            // nothing.
            responseErrorIndicator {}
            conversationInfo(TimeUnit.DAYS.toMillis(28L))
        }
    }
    /**
     * This image is 26 dp while the other two are 18 dp. All three are tinted onSurface through a
     * ColorFilter, so they follow the theme colours.
     */
    val toolbarActionLambda1: @Composable BoxScope.() -> Unit = {
        Image(painter = painterResource(2131231003), contentDescription = stringResource(2131887183), modifier = Modifier.size(26.dp), colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface))
    }
    val toolbarActionLambda2: @Composable BoxScope.() -> Unit = {
        Image(painter = painterResource(2131231110), contentDescription = stringResource(2131886715), modifier = Modifier.size(18.dp), colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface))
    }
    val toolbarActionLambda3: @Composable BoxScope.() -> Unit = {
        Image(painter = painterResource(2131231078), contentDescription = stringResource(2131887225), modifier = Modifier.size(18.dp), colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface))
    }
}
