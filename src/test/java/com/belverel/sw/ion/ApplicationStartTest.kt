/*
 * Three checks share unresolved(), which builds classes and forces their injected lazy properties.
 * The first proves the Application starts Koin and that AppPreferences gives the same local node
 * id whether taken from Koin or built again. The second runs every manifest activity, service and
 * receiver through unresolved(). The third asks Koin for every registered definition in its own
 * scope. Failures are joined into one string and compared with the empty string, so a failed
 * assertion lists them all.
 */
package com.belverel.sw.ion

import android.content.pm.PackageManager
import app.config.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The manifest's Application starts Koin; every definition of the modules it loads, and what it and
 * the manifest's components inject, resolves.
 */
@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {

    /**
     * Each test's Application starts Koin globally; stopping it lets the next test's Application
     * start it again.
     */
    @After
    fun stopApplicationKoin() = stopKoin()

    @Test
    fun applicationStartsKoinAndStoresLocalNodeId() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is Ion4HandheldApplication)
        val koin = GlobalContext.get()
        val nodeId = koin.get<AppPreferences>().localNodeId
        assertTrue(nodeId.isNotEmpty())
        // A second AppPreferences built on the same dependency reads the same id, so the id is
        // stored, not made per instance.
        assertEquals(nodeId, AppPreferences(koin.get()).localNodeId)
        assertEquals("", unresolved(listOf(Ion4HandheldApplication::class.java.name)))
    }

    @Test
    fun componentInjectionsResolve() {
        // The screens' launch intents and the monitor notification are bound by app.di2's lists,
        // which compile once the activities they start do.
        assumeTrue(runCatching { Class.forName("app.di2.AppModulesKt") }.isSuccess)
        java.security.Security.addProvider(app.sync2.TestAndroidKeyStore())
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName,
            PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES or PackageManager.GET_RECEIVERS)
        assertEquals("", unresolved(listOf(info.activities, info.services, info.receivers).flatMap { it.orEmpty().map { c -> c.name } }))
    }

    @OptIn(KoinInternalApi::class)
    @Test
    fun everyDefinitionOfTheApplicationsModulesResolves() {
        java.security.Security.addProvider(app.sync2.TestAndroidKeyStore())
        RuntimeEnvironment.getApplication()
        val koin = GlobalContext.get()
        // Definitions are deduplicated because one may sit under several registry keys. Each is
        // resolved in the root scope or in a scope created for its qualifier, and only the deepest
        // cause of a failure is reported.
        val failed = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct().mapNotNull { definition ->
            val scope = if (definition.scopeQualifier == koin.scopeRegistry.rootScope.scopeQualifier) koin.scopeRegistry.rootScope
            else koin.getOrCreateScope(definition.scopeQualifier.value, definition.scopeQualifier)
            runCatching { scope.get<Any>(definition.primaryType, definition.qualifier) }.exceptionOrNull()
                ?.let { "$definition: ${generateSequence(it) { e -> e.cause }.last()}" }
        }
        assertEquals("", failed.joinToString("\n"))
    }

    /** Builds each compiled class and reads every property it injects; lists the ones that fail. */
    private fun unresolved(classNames: List<String>): String {
        val app = RuntimeEnvironment.getApplication()
        // Classes that fail to load are skipped. The running Application is reused for its own
        // class; other classes are built with a no-argument constructor, and a failure there is
        // reported with its deepest cause.
        return classNames.mapNotNull { runCatching { Class.forName(it) }.getOrNull() }.flatMap { cls ->
            val instance = if (cls.isInstance(app)) app
            else runCatching { cls.getDeclaredConstructor().newInstance() }.getOrElse { return@flatMap listOf("${cls.name}: ${generateSequence(it) { e -> e.cause }.last()}") }
            // A Kotlin by-lazy property is backed by a field named after it with a $delegate
            // suffix; only such fields holding a Lazy are checked.
            cls.declaredFields.filter { it.name.endsWith("\$delegate") && Lazy::class.java.isAssignableFrom(it.type) }.mapNotNull { field ->
                field.isAccessible = true
                val lazy = field.get(instance) as Lazy<*>
                val initializer = lazy.javaClass.declaredFields.firstOrNull { it.name == "initializer" }
                    ?.apply { isAccessible = true }?.get(lazy)
                // A lazy that is not yet initialized is forced only when its initializer's class
                // name contains inject, and otherwise it is skipped. An already initialized one is
                // always read.
                if (!lazy.isInitialized() && initializer?.javaClass?.name?.contains("inject") != true) null
                else runCatching { lazy.value }.exceptionOrNull()?.let { "${cls.name}.${field.name}: ${generateSequence(it) { e -> e.cause }.last()}" }
            }
        }.joinToString("\n")
    }
}
