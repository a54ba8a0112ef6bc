/*
 * Singleton VersionSpec spanning codes 460 to 4600, both names "4.6.+".
 */
package app.version

object Version46Spec : VersionSpec(
    minCode = 460,
    minName = "4.6.+",
    maxCode = 4600,
    maxName = "4.6.+",
)
