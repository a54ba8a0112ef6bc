package app.text

/** The line break used inside notification texts. */
fun lineBreak(): String = "\n"
