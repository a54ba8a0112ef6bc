/*
 * Holds one access token mapped to the access_token JSON key; equality and hashing depend on that
 * single string alone.
 */
package auth

import com.google.gson.annotations.SerializedName

class AccessToken(
    @SerializedName("access_token")
    private val accessToken: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccessToken) return false
        if (accessToken != other.accessToken) return false

        return true
    }

    override fun hashCode(): Int {
        return accessToken.hashCode()
    }

    override fun toString(): String {
        // Yields the bare token with no class name or field label around it.
        return accessToken
    }
}
