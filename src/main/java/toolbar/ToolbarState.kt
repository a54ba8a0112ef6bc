package toolbar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.AnnotatedString

/**
 * The device-state line a toolbar shows under its title, remembered across recompositions; null
 * (no line) until a state is set.
 */
@Composable
fun rememberToolbarState(): AnnotatedString? = remember { mutableStateOf<AnnotatedString?>(null) }.value
