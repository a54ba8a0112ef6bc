/*
 * Base64 without line breaks, in both directions, using android.util.Base64.
 */
package app.ext

import android.util.Base64

fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)

fun String.decodeBase64(): ByteArray = Base64.decode(this, Base64.NO_WRAP)
