/*
 * Two full-width buttons with the same padding, filled for the main action and outlined for the
 * other, so that stacked pairs line up.
 */
package components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun HandheldPrimaryButton(text: String, onClick: () -> Unit) {
    // 16 dp at the sides and 4 dp above and below, so two stacked buttons sit 8 dp apart.
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        Text(text)
    }
}

@Composable
fun HandheldSecondaryButton(text: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        Text(text)
    }
}
