/*
 * Picker row models; radio rows carry view type 0 for OptionsAdapter.
 */
package app.picker

sealed class OptionModel(val viewType: Int) {

    class RadioOptionModel(val index: Int, val label: String, val selected: Boolean, val colorValue: Int? = null) :
        OptionModel(0)

    companion object
}
