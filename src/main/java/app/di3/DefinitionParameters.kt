package app.di3

import kotlin.collections.toList
import kotlin.reflect.KClass

/**
 * Definition Parameters - lightweight container of injection parameters.
 */
open class DefinitionParameters(private val values: MutableList<Any> = mutableListOf()) {

    /**
     * Add given parameter
     */
    fun add(value: Any): DefinitionParameters {
        // Returns this so calls can be chained.
        values.add(value)
        return this
    }

    /**
     * Returns the first parameter that is an instance of [clazz], or null if there is none.
     */
    @Suppress("UNCHECKED_CAST")
    open fun <T> first(clazz: KClass<*>): T? {
        // Returns the earliest match in insertion order. The cast is unchecked, so a wrong T fails
        // only where the result is used.
        return values.firstNotNullOfOrNull { if (clazz.isInstance(it)) it else null } as T?
    }

    override fun toString(): String = "DefinitionParameters${values.toList()}"

    companion object
}
