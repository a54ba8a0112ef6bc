/*
 * Writable Extras that copies an initial Extras' entries once, then put2 and get2 share that map.
 */
package app.extras

class MutableExtras(initialExtras: Extras = Extras.EmptyExtras) : Extras() {

    init {
        map.putAll(initialExtras.map)
    }

    override fun <T> get2(key: Key2<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    fun <T> put2(key: Key2<T>, value: T) {
        map.put(key, value)
    }
}
