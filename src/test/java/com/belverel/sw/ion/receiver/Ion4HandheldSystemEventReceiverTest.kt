/*
 * Calls the system event receiver directly with BOOT_COMPLETED and reads, in order, the services
 * it started from the shadow application.
 */
package com.belverel.sw.ion.receiver

import android.app.Application
import android.content.Intent
import com.belverel.sw.ion.service.EM4WearableMonitorService
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class Ion4HandheldSystemEventReceiverTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun bootStartsTheCombinedAndTheWearableMonitorServices() {
        Ion4HandheldSystemEventReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))

        // The libraries' own services (Firebase's) start beside them, as on a phone.
        val started = generateSequence { shadowOf(context).nextStartedService }.map { it.component?.className }
        assertEquals(listOf(EM5CombinedMonitorService::class.java.name, EM4WearableMonitorService::class.java.name),
            started.filter { it?.startsWith("com.belverel.") == true }.toList())
    }
}
