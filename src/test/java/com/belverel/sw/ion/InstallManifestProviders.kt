package com.belverel.sw.ion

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
 */
class InstallManifestProviders @Inject constructor(private val injector: Injector) : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        (injector.getInstance(TestEnvironment::class.java) as AndroidTestEnvironment).setInstallContentProviders(true)
    }
}
