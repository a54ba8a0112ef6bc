/*
 * Holds an access token for the stored credentials and logs in again through AuthService when it
 * has none or TokenVerifier reports it expires soon.
 */
package app.auth

import app.auth.api.AuthService
import auth.UserCredentials
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AuthRepository(
    private val authService: AuthService,
    private val credentials: UserCredentials
) {
    private val token = MutableStateFlow("")

    fun token(): StateFlow<String> {
        val current = token.value
        if (current.isEmpty() || TokenVerifier.isExpiringWithin(current, type = "access")) {
            // blockingFirst blocks the calling thread until login emits, and any login error is
            // thrown from token().
            token.value = authService.login(credentials).blockingFirst().accessToken
        }
        return token
    }
}
