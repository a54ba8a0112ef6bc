/*
 * Holds the current input source in Compose state, so composables that read source recompose when
 * it is set.
 */
package app.input

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class InputSourceHolder(
    inputSource: InputSource,
    private val onChange: (InputSource) -> Boolean
) : InputSourceProvider {
    private val sourceState: MutableState<InputSource> = mutableStateOf(inputSource)
    /**
     * Exposes the raw Int code, and any Int written here is wrapped and stored as is.
     */
    override var source: Int
        get() = sourceState.value.value
        set(source) {
            sourceState.value = InputSource(source)
        }
}
