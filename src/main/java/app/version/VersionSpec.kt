/*
 * Abstract holder of minimum and maximum version codes and names.
 */
package app.version

abstract class VersionSpec(
    val minCode: Long,
    private val minName: String,
    val maxCode: Long,
    val maxName: String,
)
