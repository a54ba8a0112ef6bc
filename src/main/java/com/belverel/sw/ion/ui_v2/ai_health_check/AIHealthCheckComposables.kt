/*
 * Holds ready-made composable lambdas for the AI health check UI. They cover two lazy-list items
 * for the offline and no-data notices, an icon-and-text hint row, a tinted log icon, two full
 * sample screens and a stack of run-check buttons. Each sample screen is built in layers: a
 * toolbar lambda becomes a Scaffold's top bar, and a log-screen lambda becomes its content and
 * takes the Scaffold's inner padding. Object properties initialize in declaration order, so each
 * Scaffold lambda must stay below the toolbar and content lambdas it reads, or it would capture a
 * value that is not yet set.
 */
package com.belverel.sw.ion.ui_v2.ai_health_check

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.ai_health_check.HealthCheckViewState.Summaries
import java.util.Date
import app.healthcheck.AIHealthCheckUiModel
import app.util.TimeUtils.nowMillis
import toolbar.rememberToolbarState

// Shared composable lambdas of the AI health check screen and its previews.
internal object AIHealthCheckComposables {
    /**
     * The 56dp cap limits the offline notice to at most that height however long its content is,
     * and the 8dp bottom padding spaces it from the following list item.
     */
    val itemLambda1: @Composable LazyItemScope.() -> Unit =  {
        OfflineNotice(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 56.dp)
                .padding(bottom = 8.dp),
        )
    }

    /**
     * The padding is uneven: 12dp at the start, 16dp at the end and bottom, and 8dp on top, all
     * applied around the notice itself.
     */
    val itemLambda2: @Composable LazyItemScope.() -> Unit  = {
        NoDataNotice(
            modifier = Modifier.padding(start = 12.dp, top = 8.dp, end = 16.dp, bottom = 16.dp),
        )
    }

    /**
     * A hint row with the icon and text centred vertically, 16dp padding on every side, and a
     * height that wraps its content.
     */
    val lambda3: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .padding(16.dp)
                .wrapContentHeight(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null content description marks the icon as decorative, so screen readers skip it
            // and the text beside it carries the meaning.
            Icon(
                painter = painterResource(2131231072),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            // Weight 1f gives the column all the width left after the 24dp icon, so long text
            // wraps inside the row instead of running past it.
            Column(modifier = Modifier.weight(1f)) {
                // This 16dp start padding is the only gap between icon and text, because the row's
                // padding sits outside both.
                Text(
                    text = stringResource(2131886183),
                    modifier = Modifier.padding(start = 16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }

    /**
     * Unlike the icon in lambda3, this image takes its content description from a string resource,
     * so screen readers announce it, and its tint follows the theme's onSurfaceVariant colour.
     */
    val lambda4: @Composable BoxScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.docs_24dp),
            contentDescription = stringResource(R.string.health_check_view_logs),
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurfaceVariant),
        )
    }

    /**
     * Toolbar sample used as the top bar of lambda7, and the empty lambda passed last makes that
     * callback do nothing.
     */
    val lambda5: @Composable () -> Unit =  {
        HealthCheckToolbar(
            name = "Example Co L1",
            rememberToolbarState(),
            newHealthCheck = "https://vendor.example",
            {},
        )
    }

    /**
     * The first sample entry is marked new while its notes are empty. The second leaves
     * isNew at its default, so the list shows both cases.
     */
    val lambda6: @Composable (PaddingValues) -> Unit = { padding ->
        HealthCheckLogScreen(
            viewState = Summaries(
                listOf(
                    AIHealthCheckUiModel(
                        summaryId = "1",
                        date = Date(),
                        summary = "Fluctuations in drainage rates observed, no warnings present. Recommend monitoring full charges to prevent overcharging risks.",
                        notes = "",
                        isNew = true,
                    ),
                    AIHealthCheckUiModel(
                        summaryId = "2",
                        date = Date(),
                        summary = "The battery data analysis reveals fluctuating drain rates with temperature exceeding 36°C and charge Level frequently at 100%. No warnings identified.",
                        notes = "",
                    )
                ),
                showOfflineSyncNotice = true,
                showNewSummaryButton = true,
                userMayCreateNewSummary = true,
                nextHealthCheckAvailableDate = Date(),
                false,
            ),
            uiActions = {},
            rememberLazyListState(),
            Modifier.padding(padding),
        )
    }

    /**
     * Puts lambda5 and lambda6 together in one Scaffold. Excluding navigation and status bar
     * insets from the defaults means the padding handed to lambda6 leaves out those system bars.
     */
    val lambda7: @Composable () -> Unit = {
        Scaffold(
            topBar = lambda5,
            containerColor = MaterialTheme.colorScheme.background,
            contentWindowInsets = ScaffoldDefaults.contentWindowInsets
                .exclude(WindowInsets.navigationBars)
                .exclude(WindowInsets.statusBars),
            content = lambda6,
        )
    }

    /**
     * Second toolbar sample with a different name, used as the top bar of lambda10.
     */
    val lambda8: @Composable () -> Unit = {
        HealthCheckToolbar(
            name = "EC L1 Pro Max",
            rememberToolbarState(),
            newHealthCheck = "https://vendor.example",
            {},
        )
    }

    /**
     * Variant of lambda6 with an empty summary list, and a next-available date 1000 ms before
     * nowMillis(), so that date has already passed when the sample is composed.
     */
    val lambda9: @Composable (PaddingValues) -> Unit = {
        HealthCheckLogScreen(
            viewState = Summaries(
                listOf(),
                showOfflineSyncNotice = true,
                showNewSummaryButton = true,
                userMayCreateNewSummary = true,
                nextHealthCheckAvailableDate = Date(nowMillis() - 1000),
                false,
            ),
            uiActions = {},
            rememberLazyListState(),
            Modifier.padding(it),
        )
    }

    /**
     * Uses the same colour and inset exclusions as lambda7, so the two samples differ only in
     * toolbar name and list contents.
     */
    val lambda10: @Composable () -> Unit = {
        Scaffold(
            topBar = lambda8,
            containerColor = MaterialTheme.colorScheme.background,
            contentWindowInsets = ScaffoldDefaults.contentWindowInsets
                .exclude(WindowInsets.navigationBars)
                .exclude(WindowInsets.statusBars),
            content = lambda9,
        )
    }

    /**
     * Stacks three button states with 8dp spacers between them for side-by-side comparison.
     */
    val lambda11: @Composable () -> Unit = {
        Column {
            // The availability date is the current moment and the new-check flag is off.
            RunHealthCheckButton(availabilityDate = Date(), isNewHealthCheck = false)
            Spacer(modifier = Modifier.height(8.dp))
            // Same date as the first button but with the new-check flag on, so only that flag
            // differs.
            RunHealthCheckButton(availabilityDate = Date(), isNewHealthCheck = true)
            Spacer(modifier = Modifier.height(8.dp))
            // Adding 60_000 ms puts this date one minute after nowMillis(), so unlike the first
            // two buttons its availability lies in the future.
            RunHealthCheckButton(availabilityDate = Date(nowMillis() + 60_000), isNewHealthCheck = false)
        }
    }
}
