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

        val app = shadowOf(context)
        assertEquals(EM5CombinedMonitorService::class.java.name, app.nextStartedService.component?.className)
        assertEquals(EM4WearableMonitorService::class.java.name, app.nextStartedService.component?.className)
    }
}
