package app.fleet

import app.storage.PreferenceStore

class FleetPrefsHolder(
    private val fleetPrefs: PreferenceStore,
) {
    /**
     * The empty companion lets extension members be declared on FleetPrefsHolder.Companion.
     */
    companion object
}
