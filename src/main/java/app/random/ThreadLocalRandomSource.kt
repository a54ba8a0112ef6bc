package app.random

/**
 * Random source whose [java.util.Random] is taken from a [RandomHolder].
 */
internal class ThreadLocalRandomSource : t7.a_2() {
    private val holder = RandomHolder()

    /**
     * The holder is asked on every call, and this class keeps no Random of its own.
     */
    override fun f(): java.util.Random = holder.get()
}
