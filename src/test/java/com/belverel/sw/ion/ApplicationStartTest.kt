package com.belverel.sw.ion

import android.content.pm.PackageManager
import app.config.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The manifest's Application starts Koin, and what it and the manifest's components inject resolves. */
@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {

    @Test
    fun applicationStartsKoinAndInjectionsResolve() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is Ion4HandheldApplication)
        val koin = GlobalContext.get()
        val nodeId = koin.get<AppPreferences>().localNodeId
        assertTrue(nodeId.isNotEmpty())
        assertEquals(nodeId, AppPreferences(koin.get()).localNodeId)

        val info = app.packageManager.getPackageInfo(app.packageName,
            PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES or PackageManager.GET_RECEIVERS)
        val components = listOf(Ion4HandheldApplication::class.java.name) +
            listOf(info.activities, info.services, info.receivers).flatMap { it.orEmpty().map { c -> c.name } }
        val failures = components.mapNotNull { runCatching { Class.forName(it) }.getOrNull() }.flatMap { cls ->
            val instance = if (cls == Ion4HandheldApplication::class.java) app
            else runCatching { cls.getDeclaredConstructor().newInstance() }.getOrElse { return@flatMap listOf("${cls.name}: ${it.cause ?: it}") }
            cls.declaredFields.filter { it.name.endsWith("\$delegate") && Lazy::class.java.isAssignableFrom(it.type) }.mapNotNull { field ->
                field.isAccessible = true
                val lazy = field.get(instance) as Lazy<*>
                val initializer = lazy.javaClass.declaredFields.firstOrNull { it.name == "initializer" }
                    ?.apply { isAccessible = true }?.get(lazy)
                if (!lazy.isInitialized() && initializer?.javaClass?.name?.contains("inject") != true) null
                else runCatching { lazy.value }.exceptionOrNull()?.let { "${cls.name}.${field.name}: $it" }
            }
        }
        assertEquals("", failures.joinToString("\n"))
    }
}
