@file:JvmName("ReferenceCache")

package app.sync

import J.A0_2
import J.u_2

// Starts out holding no set until one is supplied.
val references: A0_2<Set<CachedReference>?> = u_2.e { null }
