/*
 * Mirrors a token's claim set: identity, type, exp, fresh, nbf, jti and iat each map to the JSON
 * key of the same name. Only exp can be read from outside. The other fields serve equality,
 * hashing and the string form. Every field starts empty, false or zero until deserialization
 * overwrites it.
 */
package auth

import com.google.gson.annotations.SerializedName

class AuthTokenPayload() {
    @SerializedName("identity")
    private var identity: String = ""
    @SerializedName("type")
    private var type: String = ""
    @SerializedName("exp")
    var exp: Long = 0
        private set
    @SerializedName("fresh")
    private var fresh: Boolean = false
    @SerializedName("nbf")
    private var nbf: Long = 0
    @SerializedName("jti")
    private var jti: String = ""
    @SerializedName("iat")
    private var iat: Long = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthTokenPayload) return false

        if (identity != other.identity) return false
        if (type != other.type) return false
        if (exp != other.exp) return false
        if (fresh != other.fresh) return false
        if (nbf != other.nbf) return false
        if (jti != other.jti) return false
        if (iat != other.iat) return false

        return true
    }

    /**
     * Combines all seven fields in the same order that equals compares them, with multiplier 31.
     */
    override fun hashCode(): Int {
        var result = identity.hashCode()
        result = 31 * result + type.hashCode()
        // Long.hashCode folds the high and low 32 bits together, so exp, nbf and iat each add one
        // Int.
        result = 31 * result + exp.hashCode()
        result = 31 * result + fresh.hashCode()
        result = 31 * result + nbf.hashCode()
        result = 31 * result + jti.hashCode()
        result = 31 * result + iat.hashCode()
        return result
    }

    override fun toString(): String {
        return "AuthTokenPayload(" +
                "identity=$identity, " +
                "type=$type, exp=$exp, fresh=$fresh, nbf=$nbf, jti=$jti, iat=$iat" +
        ")"
    }
}
