/*
 * Holds three composable lambdas as properties of an object, so each is built once when the object
 * initializes and the same instance is reused wherever it is passed. One draws a centered title
 * above a dimmed subtitle. One draws a full-width settings icon in the primary color. The third
 * fills a padded content area with SettingsScreen, built from fixed values.
 */
package app.ai.report_errors

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belverel.sw.ion.R
import app.zalvonor.settings.ZalvoNorSettingsState

object ZalvoNorSettingsSingletons {
    val Lambda1 = @Composable {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.ai_analyst_settings_page_title),
                style = MaterialTheme.typography.h6
            )
            // The subtitle uses the surface text color at 70% opacity, so it reads as secondary to
            // the title.
            Text(
                text = stringResource(R.string.ai_analyst_settings_page_subtitle),
                style = MaterialTheme.typography.body2,
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }

    val Lambda2 = @Composable {
        // The string passed by position after the painter is the icon's content description, read
        // by accessibility services.
        Icon(
            painter = painterResource(R.drawable.ic_baseline_settings_24),
            stringResource(R.string.settings),
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            tint = MaterialTheme.colors.primary
        )
    }

    /**
     * The caller's padding is applied to the screen so its content is inset by that amount. The
     * sharing limit of 8 lies inside its range of 2 to 21. onAction ignores every action, so
     * nothing the user does changes what is shown.
     */
    val Lambda3 = @Composable
        { innerPadding: PaddingValues ->
            SettingsScreen(
                state = ZalvoNorSettingsState(
                    dataSharingLimit = ZalvoNorSettingsState.DataSharingLimit(
                        value = 8,
                        minimum = 2,
                        maximum = 21
                    ),
                    chatSessionTimeout = ZalvoNorSettingsState.ChatSessionTimeout(
                        keepChatSessions = true,
                        timeoutMinutes = 50
                    )
                ),
                onAction = {},
                modifier = Modifier.padding(innerPadding)
            )
        }
}
