@file:JvmName("ReferenceCache")

package app.sync

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.tooling.CompositionData

// Starts out holding no set until one is supplied.
val references: ProvidableCompositionLocal<Set<CompositionData>?> = staticCompositionLocalOf { null }
