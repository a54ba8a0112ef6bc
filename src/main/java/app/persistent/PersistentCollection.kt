/*
 * Marker over Collection with a covariant element type, adding no members.
 */
package app.persistent

interface PersistentCollection<out E : Any?> : Collection<E>
