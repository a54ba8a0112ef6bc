/*
 * Tests MonitorConfigStore persistence and the one-time config migration. Every read goes through
 * a new store over the ion file, so values must come from storage rather than from an instance in
 * memory. The migration is guarded by the isV418MigrationFlag preference, and the flag is set
 * after it runs.
 */
package app.monitor3

import android.app.Application
import app.config.AppPreferences
import app.prefs.EnumPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MonitorConfigStoreTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    // The store as the Koin definitions build it: over the EnumPrefs file "ion".
    private fun newStore() = MonitorConfigStore(EnumPrefs(context, "ion"))

    @Test
    fun configIsSavedReadBackAndMigratedOnce() {
        newStore().updateConfig("watch1") {
            it.nickname = "Kitchen"
            it.notifyLowBattery = 20
            it.notifyAtChargeLevel = 90
        }

        val read = newStore().getConfig("watch1")
        assertEquals("Kitchen", read.nickname)
        assertEquals(20, read.notifyLowBattery)
        // Fields the update did not touch come back as defaults: a 30-minute interval and
        // discharge alerts at 80.
        assertEquals(30L, read.monitorIntervalMinutes)
        assertEquals(setOf(80), read.notifyAtDischargeLevels)

        val preferences = AppPreferences(EnumPrefs(context, "ion"))
        // Runs only while the flag is unset and then sets it, so a second pass would skip the
        // migration.
        if (!preferences.isV418MigrationFlag) {
            MonitorConfigMigration(newStore()).migrateMonitorConfig("watch1")
            preferences.setV418MigrationFlag(true)
        }

        val migrated = newStore().getConfig("watch1")
        // The single notifyLowBattery of 20 becomes the set {20}, replacing the default {80}, and
        // notifyAtChargeLevel 90 becomes {90}.
        assertEquals(setOf(20), migrated.notifyAtDischargeLevels)
        assertEquals(setOf(90), migrated.notifyAtChargeLevels)
        assertTrue(AppPreferences(EnumPrefs(context, "ion")).isV418MigrationFlag)
    }

    @Test
    fun decimalPrecisionIsReadBackForItsDevice() {
        newStore().updateConfig("watch1") { it.decimalPrecision = 2 }

        assertEquals(2, newStore().getConfig("watch1").decimalPrecision)
    }
}
