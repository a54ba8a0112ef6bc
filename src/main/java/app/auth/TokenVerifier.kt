/*
 * Reads the exp claim, in seconds, from the middle Base64url segment of a dot-separated token and
 * reports whether it expires within maxAge milliseconds, five minutes by default.
 */
package app.auth

import android.util.Base64
import auth.AuthTokenPayload
import com.google.gson.Gson
import java.util.concurrent.TimeUnit

object TokenVerifier {

    private val defaultMaxAge by lazy { TimeUnit.MINUTES.toMillis(5) }

    fun isExpiringWithin(
            token: String,
            maxAge: Long = defaultMaxAge,
            type: String
    ): Boolean {
        val encodedData = token.split('.')[1]
        val bytes = Base64.decode(encodedData, Base64.URL_SAFE)
        val decodedData = String(bytes)
        val payload = Gson().fromJson(decodedData, AuthTokenPayload::class.java)
        // exp 1000 at a current time of 997000 ms leaves 3000 ms, which is below 300000, so true;
        // expired tokens also give true.
        val expiresIn = TimeUnit.SECONDS.toMillis(payload.exp).minus(System.currentTimeMillis())
        return expiresIn < maxAge
    }
}
