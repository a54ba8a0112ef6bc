/*
 * Keeps the composable lambdas of the troubleshooting screen in one object. Each lambda is built
 * once as a private value and handed out through a getter, so every read returns the same lambda
 * instance. buttonLabel and toolbarAction are small pieces: an uppercase, centred app settings
 * label and a 16dp support icon. linkFooter and paddedContent render the top bar and the screen
 * body with fixed example data. previewLambda joins them in a Scaffold, with linkFooter as the top
 * bar and paddedContent as the body.
 */
package com.belverel.sw.ion.ui_v2.troubleshooting

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belverel.sw.ion.R
import app.ui.compose.batteryStatePreview

// Composable lambdas of the troubleshooting screen and its preview
internal object TroubleshootingScreenLambdas {

    /**
     * Receives RowScope, so it fills a row such as a button's content; fillMaxWidth with centred
     * alignment keeps the text in the middle of the full width.
     */
    private val buttonLabelLambda: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.troubleshooting_button_app_settings).uppercase(),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelLarge,
        )
    }

    /**
     * Tinted with onPrimary, so the icon's colour follows the theme rather than the drawable's own
     * colour.
     */
    private val toolbarActionLambda: @Composable (BoxScope.() -> Unit) = {
        Image(
            painter = painterResource(id = R.drawable.ic_contact_support_24px),
            contentDescription = stringResource(R.string.accessibility_icon_content_description_support),
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onPrimary),
        )
    }

    /**
     * Draws TroubleshootingTopBar with an example title, a preview battery state and a link; its
     * action callback does nothing.
     */
    private val linkFooterLambda: @Composable () -> Unit = {
        TroubleshootingTopBar(
            title = "Example Device",
            batteryState = batteryStatePreview(),
            link = "https://vendor.example",
            onAction = { },
        )
    }

    /**
     * Applies the padding the Scaffold computes, so the list starts below the top bar. The state
     * is Ready, with one overview tip and two troubleshooting entries.
     */
    private val paddedContentLambda: @Composable (PaddingValues) -> Unit = { paddingValues ->
        TroubleshootingScreen(
            state = TroubleshootingState.Ready(
                data = TroubleshootingResult(
                    overviewItems = listOf(
                        TroubleshootingModel.TroubleshootingItem.TipItem(
                            message = stringResource(R.string.troubleshooting_overview, 22)
                        ),
                    ),
                    troubleshootingItems = listOf(
                        TroubleshootingModel(
                            title = stringResource(R.string.troubleshooting_title_location),
                            body = stringResource(R.string.troubleshooting_instructions_location),
                            checkedItems = listOf(
                                TroubleshootingModel.TroubleshootingItem.HeadingItem(
                                    message = stringResource(R.string.troubleshooting_subheading_fix_location),
                                ),
                            ),
                            buttonAction = TroubleshootingModel.ButtonAction(
                                label = stringResource(R.string.troubleshooting_button_grant_location),
                                action = TroubleshootingAction.OpenAppSettings,
                            ),
                        ),
                        TroubleshootingModel(
                            title = stringResource(R.string.troubleshooting_title_bluetooth),
                            body = stringResource(R.string.troubleshooting_instructions_bluetooth),
                            checkedItems = listOf(
                                TroubleshootingModel.TroubleshootingItem.TipItem(
                                    stringResource(
                                        R.string.troubleshooting_tip_airplane_mode,
                                        "Highest"
                                    ),
                                ),
                                TroubleshootingModel.TroubleshootingItem.TipItem(
                                    stringResource(
                                        R.string.troubleshooting_tip_restart_bluetooth,
                                        "Highest"
                                    ),
                                ),
                            ),
                            buttonAction = null,
                        ),
                    ),
                ),
                showAppSettingsButton = true
            ),
            onAction = { },
            scrollState = rememberLazyListState(),
            modifier = Modifier.padding(paddingValues)
        )
    }

    /**
     * Reads linkFooter and paddedContent only when it runs, so their later declaration in the
     * object does not matter; by then every private lambda has been initialised.
     */
    private val previewLambda: @Composable () -> Unit = {
        Scaffold(
            topBar = linkFooter,
            containerColor = MaterialTheme.colorScheme.background,
            contentWindowInsets = ScaffoldDefaults.contentWindowInsets
                .exclude(WindowInsets.statusBars)
                .exclude(WindowInsets.navigationBars),
            content = paddedContent,
        )
    }

    /**
     * Public getters expose four of the five lambdas; previewLambda is reachable only inside the
     * object.
     */
    val buttonLabel: @Composable RowScope.() -> Unit get() = buttonLabelLambda
    val toolbarAction: @Composable BoxScope.() -> Unit get() = toolbarActionLambda
    val linkFooter: @Composable () -> Unit get() = linkFooterLambda
    val paddedContent: @Composable (PaddingValues) -> Unit get() = paddedContentLambda
}
