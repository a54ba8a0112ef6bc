/*
 * Holds a string resource id, not the string itself; reading it needs a Context.
 */
package app.cloudsync

import com.belverel.sw.ion.R

/** The string resources of Google sign-in. */
object AuthStrings {
    val webClientId = R.string.default_web_client_id
}
