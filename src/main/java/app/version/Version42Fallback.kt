/*
 * Singleton VersionSpec spanning codes 420 to 4200, both names "4.2.+".
 */
package app.version

object Version42Fallback : VersionSpec(
    minCode = 420,
    minName = "4.2.+",
    maxCode = 4200,
    maxName = "4.2.+",
)
