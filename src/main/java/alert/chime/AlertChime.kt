/*
 * Ties each alert sound to the raw audio resource it plays.
 */
package alert.chime

import com.belverel.sw.ion.R

/**
 * A sound the [ChimePlayer] plays, by its raw resource.
 */
enum class AlertChime(val resourceId: Int) {
    Error(R.raw.error_chime)
}
