/*
 * Checks where the launch activity sends the user. On first run it starts onboarding. Once
 * onboarding has been viewed, it starts the combined monitor service from a background coroutine
 * after a real-time delay, and then opens the device list. Because the service start happens off
 * the main thread, the test polls the recorded service starts against the wall clock. Only after
 * that does it advance the main looper for the navigation.
 */
package com.belverel.sw.ion.ui_v2.launch

import android.app.Application
import android.content.Intent
import app.config.AppPreferences
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import com.belverel.sw.ion.ui_v2.device_list.main.DeviceListActivity
import com.belverel.sw.ion.ui_v2.onboarding.OnboardingActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

// The window is drawn as on a phone (and as the start runner and open-screens draw it).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HandheldServiceLaunchActivityTest {
    /**
     * The application the service starts are recorded on.
     */
    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun stopApplicationKoin() = stopKoin()

    @Test
    fun firstRunOpensOnboarding() {
        val launcher = Robolectric.buildActivity(HandheldServiceLaunchActivity::class.java).setup().get()

        // With nothing set in the preferences, onboarding is the next activity.
        assertEquals(OnboardingActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component?.className)
    }

    @Test
    fun withOnboardingViewedItStartsTheMonitorServiceAndOpensTheDeviceList() {
        // Set before the launcher is built, since the launcher decides its route on setup.
        GlobalContext.get().get<AppPreferences>().isOnboardingViewed = true
        val launcher = Robolectric.buildActivity(HandheldServiceLaunchActivity::class.java).setup().get()

        // The service is asked for on an IO coroutine after 1500 ms of real time.
        val started = mutableListOf<String?>()
        val deadline = System.currentTimeMillis() + 5000
        // Drains every recorded service start, since others may come before the monitor service,
        // until that one is seen or 5 s pass. It sleeps only when nothing new is recorded.
        while (EM5CombinedMonitorService::class.java.name !in started && System.currentTimeMillis() < deadline) {
            val service: Intent? = shadowOf(context).nextStartedService
            if (service != null) started += service.component?.className else Thread.sleep(50)
        }
        assertTrue(started.toString(), EM5CombinedMonitorService::class.java.name in started)

        // Advances the main looper five seconds so its delayed work runs, including the start of
        // the device list.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(DeviceListActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component?.className)
    }
}
