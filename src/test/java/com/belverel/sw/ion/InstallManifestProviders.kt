/*
 * A Robolectric lifecycle plugin: Robolectric builds it through its own injector and calls
 * onSetupApplicationState while preparing each test's application state, so both settings below
 * hold before the Application and the manifest's providers start.
 */
package com.belverel.sw.ion

import android.provider.Settings
import javax.inject.Inject
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.TestEnvironment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.util.inject.Injector

/**
 * The host does what a phone does when it starts the app: the manifest's content providers
 * (androidx.startup's InitializationProvider, FirebaseInitProvider) are attached before
 * Application.onCreate. Robolectric has this step but leaves it off; this plugin (registered in
 * META-INF/services) turns it on for every run.
 *
 * On a phone no frame moves the clock. Robolectric moves its clock one frame for each frame that an
 * endless animation (an indeterminate progress indicator) asks for while it idles, so seconds pass at
 * once and timeouts run early. The host runs as a phone with animations removed: animator duration
 * scale 0, which the framework's animators and Material's indicators read.
 */
class InstallManifestProviders @Inject constructor(private val injector: Injector) : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        (injector.getInstance(TestEnvironment::class.java) as AndroidTestEnvironment).setInstallContentProviders(true)
        // Written before the app starts, so every animator reads a scale of 0 from its first
        // frame.
        Settings.Global.putFloat(null, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }
}
