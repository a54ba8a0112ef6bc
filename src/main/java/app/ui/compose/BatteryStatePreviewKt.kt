/*
 * Builds a fixed preview label: a green charge state, a plain separator, an amber temperature and
 * a plain time, appended in display order.
 */
package app.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.belverel.sw.ion.R

@Composable
fun batteryStatePreview() : AnnotatedString {
    return buildAnnotatedString {
        // colorResource reads the current resources, so this function must run during composition.
        withStyle(style = SpanStyle(color = colorResource(R.color.green_500))) {
            append("Fully charged")
        }
        append(" / ")
        withStyle(
            style = SpanStyle(color = colorResource(R.color.amber_400))
        ) {
            append("32°")
        }
        append(" at 23:34")
    }
}
