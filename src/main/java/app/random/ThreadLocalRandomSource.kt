package app.random

/**
 * Random source whose [java.util.Random] is taken from a [RandomHolder].
 */
internal class ThreadLocalRandomSource : AbstractPlatformRandom() {
    private val holder = RandomHolder()

    /**
     * The holder is asked on every call, and this class keeps no Random of its own.
     */
    override val impl: java.util.Random get() = holder.get()
}
