/*
 * Retrofit endpoints for login, registration and token refresh; each call returns an Observable of
 * the response. Credentials go in the request body, and refresh passes its token string as the
 * Authorization header unchanged.
 */
package app.auth.api

import auth.AccessToken
import auth.AuthTokenPair
import auth.UserCredentials
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthService {
    @POST("/auth/login")
    fun login(@Body credentials: UserCredentials): Observable<AuthTokenPair>

    @POST("/auth/register")
    fun register(@Body credentials: UserCredentials): Observable<AuthTokenPair>

    @POST("/auth/refresh")
    fun refreshToken(@Header("Authorization") authToken: String): Observable<AccessToken>
}
