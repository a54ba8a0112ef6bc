/*
 * Carries scope, username and password as one JSON body under keys of the same names. The values
 * are fixed at construction and private, so they leave the object through serialization or
 * toString.
 */
package auth

import com.google.gson.annotations.SerializedName

class UserCredentials(
    @SerializedName("scope")
    private val scope: String,
    @SerializedName("username")
    private val username: String,
    @SerializedName("password")
    private val password: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserCredentials) return false

        if (scope != other.scope) return false
        if (username != other.username) return false
        if (password != other.password) return false

        return true
    }

    /**
     * Hashes scope, then username, then password with multiplier 31, the same fields equals
     * checks.
     */
    override fun hashCode(): Int {
        var result = scope.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + password.hashCode()
        return result
    }

    override fun toString(): String {
        return "UserCredentials(scope=$scope, username=$username, password=$password)"
    }
}
