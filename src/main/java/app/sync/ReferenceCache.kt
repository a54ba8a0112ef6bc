@file:JvmName("ReferenceCache")

package app.sync

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.tooling.CompositionData as CachedReference

// Starts out holding no set until one is supplied.
val references: ProvidableCompositionLocal<Set<CachedReference>?> = staticCompositionLocalOf { null }
