/*
 * Wraps the Material 3 TopAppBar in one app bar and shows it in two previews. Title, actions,
 * colors and scroll behavior pass straight through. Only the left navigation slot is built here:
 * an icon button that calls onBack and draws the drawable given by navIcon's iconRes.
 */
package app.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.belverel.sw.ion.R

/**
 * The opt-in is required because TopAppBar and TopAppBarDefaults are experimental in Material 3.
 * scrollBehavior may be null, in which case no scroll behavior is attached. onBack defaults to a
 * no-op, so the button still shows and takes clicks but does nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EMGeneralTopAppBar(
    modifier: Modifier = Modifier,
    colors: TopAppBarColors = TopAppBarDefaults.topAppBarColors(),
    scrollBehavior: TopAppBarScrollBehavior? = null,
    onBack: () -> Unit = {},
    title: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    navIcon: NavIcon = NavIcon.Back,
) {
    TopAppBar(
        title = title,
        modifier = modifier,
        // Navigation icon on the left side
        navigationIcon = {
            IconButton(
                onClick = { onBack() },
                modifier = Modifier.size(50.dp, 50.dp),
            ) {
                // The content description is always the menu string, whichever icon navIcon
                // supplies. The 16dp padding inside the 50x50dp button sets how large the icon is
                // drawn. The explicit onBackground tint wins over any navigation icon color set in
                // colors.
                Icon(
                    painter = painterResource(navIcon.iconRes),
                    contentDescription = stringResource(R.string.menu),
                    modifier =
                        Modifier
                            .fillMaxHeight()
                            .padding(16.dp),
                    tint = MaterialTheme.colorScheme.onBackground,
                )
            }
        },
        actions = actions,
        colors = colors,
        scrollBehavior = scrollBehavior,
    )
}

@Preview
@Composable
private fun TopBarPreview() {
    // Minimal use: only the required title is passed, so the back icon and the no-op onBack are
    // used.
    EMGeneralTopAppBar(
        title = {
            Text("Preview!")
        },
    )
}

@Preview
@Composable
private fun TopBarDeviceNamePreview() {
    // Shows a two-line title stacked in a Column: the app name above a smaller, muted device-name
    // placeholder.
    EMGeneralTopAppBar(
        title = {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.app_name),
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = "deviceName",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        },
    )
}
