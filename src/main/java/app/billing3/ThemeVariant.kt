/*
 * Lists for each theme the product ids that unlock it: its own id and the shared all-themes id.
 */
package app.billing3

enum class ThemeVariant(vararg val skus: String) {

    NavyTheme("energy_monitor_navy_theme", "energy_monitor_all_themes"),
    VioletTheme("energy_monitor_violet_theme", "energy_monitor_all_themes"),
    RacingGreenTheme("energy_monitor_racing_green_theme", "energy_monitor_all_themes"),
}
