/*
 * Holds sign-in status, an optional username and a subscription flag that defaults to false.
 */
package app.auth2

data class AuthStateModel(val isSignedIn: Boolean, val username: String?, val hasSubscription: Boolean = false)
