/*
 * Marker over Set with a covariant element type, adding no members.
 */
package app.persistent

interface PersistentSet<out E : Any?> : Set<E>, PersistentCollection<E>
