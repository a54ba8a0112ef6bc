/*
 * Singleton VersionSpec spanning codes 500 to 5000, both names "5.0.+".
 */
package app.version

object Version50Spec : VersionSpec(
    minCode = 500,
    minName = "5.0.+",
    maxCode = 5000,
    maxName = "5.0.+",
)
