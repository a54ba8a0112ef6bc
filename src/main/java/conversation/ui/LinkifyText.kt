/*
 * Builds annotated text with a URL link over each web address found, then shows it with the given
 * style.
 */
package conversation.ui

import android.util.Patterns
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString

/**
 * Text whose web addresses open when tapped.
 */
@Composable
fun LinkifyText(text: String, modifier: Modifier = Modifier, style: TextStyle = LocalTextStyle.current) {
    val linked = buildAnnotatedString {
        append(text)
        // Android's WEB_URL pattern also matches addresses written without a scheme.
        val matcher = Patterns.WEB_URL.matcher(text)
        while (matcher.find()) {
            // Each match links its own span; the full text is appended first, so the match offsets
            // refer to it.
            addLink(LinkAnnotation.Url(matcher.group()), matcher.start(), matcher.end())
        }
    }
    Text(linked, modifier, style = style)
}
