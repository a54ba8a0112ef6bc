/*
 * Typed value store read via get2; EmptyExtras returns null for any key.
 */
package app.extras

abstract class Extras {

    val map = mutableMapOf<Key2<*>, Any?>()

    object EmptyExtras : Extras() {
        override fun <T> get2(key: Key2<T>): T? = null
    }

    abstract fun <T> get2(key: Key2<T>): T?

    interface Key2<T>
}
