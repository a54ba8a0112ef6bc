/*
 * Holds an access token and a refresh token bound to the access_token and refresh_token JSON keys.
 * Outside code can read both but cannot assign them, so deserialization has to fill them.
 */
package auth

import com.google.gson.annotations.SerializedName

/**
 * The no-argument constructor leaves both tokens empty, so two unfilled pairs compare equal.
 */
class AuthTokenPair() {
    @SerializedName("access_token")
    var accessToken: String = ""
        private set
    @SerializedName("refresh_token")
    var refreshToken: String = ""
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthTokenPair) return false

        if (accessToken != other.accessToken) return false
        if (refreshToken != other.refreshToken) return false

        return true
    }

    override fun hashCode(): Int {
        var result = accessToken.hashCode()
        // Folds in the second string with multiplier 31, so swapping the two tokens usually
        // changes the hash.
        result = 31 * result + refreshToken.hashCode()
        return result
    }

    override fun toString(): String {
        return "AuthTokenPair(accessToken=$accessToken, refreshToken=$refreshToken)"
    }
}
