package app.info

/** The installed app package, registered as one shared instance. */
object AppPackage
