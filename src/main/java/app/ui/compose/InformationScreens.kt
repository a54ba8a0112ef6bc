/*
 * Two Compose layouts that centre their content in a Column. The loading screen shows a spinner
 * above a caption. The information screen shows an icon, a title, a detail and actions supplied by
 * the caller. Neither sets its own size, so the caller's modifier decides how much space they
 * fill.
 */
package app.ui.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The caption always uses the theme's onBackground colour, whatever background is passed.
 */
@Composable
fun GeneralLoadingScreen(
    modifier: Modifier = Modifier,
    text: String,
    background: Color = MaterialTheme.colorScheme.background,
) {
    Column(
        modifier = modifier.background(background),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        Text(text, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onBackground)
    }
}

/**
 * actions run inside the ColumnScope, so they stack below the detail and are centred like the
 * rest.
 */
@Composable
fun HandheldInformationScreen(
    modifier: Modifier = Modifier,
    title: String,
    detail: String,
    @DrawableRes iconRes: Int,
    actions: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // With a null content description, screen readers skip the icon.
        Icon(painterResource(iconRes), contentDescription = null, modifier = Modifier.size(48.dp))
        Text(title, modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        // The detail has only horizontal padding, so it sits directly under the title's 16 dp
        // bottom padding.
        Text(detail, modifier = Modifier.padding(horizontal = 16.dp), textAlign = TextAlign.Center)
        actions()
    }
}
