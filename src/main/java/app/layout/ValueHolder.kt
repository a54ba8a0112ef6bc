/*
 * Exposes one untyped value that implementers return from getValue.
 */
package app.layout

interface ValueHolder {
    fun getValue(): Any?
}
