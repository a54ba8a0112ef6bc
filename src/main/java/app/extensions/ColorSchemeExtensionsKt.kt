/*
 * Treats a color scheme as light when its surfaceVariant luminance exceeds one half.
 */
package app.extensions

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.luminance

import androidx.compose.runtime.Composable

@Composable
fun ColorScheme.isLight(): Boolean {
    return surfaceVariant.luminance() > 0.5f
}
