// Stand-in for Compose UI's InputModeManager (androidx.compose.ui.input), with the input mode held
// as its Int value.
package app.input

interface InputSourceProvider {
    var source: Int
}
