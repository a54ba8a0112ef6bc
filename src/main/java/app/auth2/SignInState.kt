package app.auth2

/** Whether the signed-in account may use the cloud back end. */
enum class SignInState { OK, FAIL }
