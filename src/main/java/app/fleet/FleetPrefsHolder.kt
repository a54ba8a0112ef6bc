/*
 * Holds a preference store and declares an empty companion object.
 */
package app.fleet

import app.prefs.SharedPrefs as PreferenceStore

class FleetPrefsHolder(
    private val fleetPrefs: PreferenceStore,
) {
    companion object
}
