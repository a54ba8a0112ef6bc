/*
 * Adds a /auth/login path, starts the server, installs the test key store provider and sets the
 * ai_middleware_base_url default to the server's port, so it must run before app code reads that
 * URL.
 */
package com.belverel.sw.ion.ui_v2

import android.util.Base64
import app.sync2.TestAndroidKeyStore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpServer
import java.security.Security

/**
 * The AI back end on loopback, with the paths the caller has added: it logs the app in with a token
 * good for an hour, and the app's remote config points at it.
 */
fun HttpServer.serveAsAiBackEnd() {
    // The token's middle part is base64 JSON whose exp is now plus 3600 s; at a clock of 1_000_000
    // s, exp is 1_003_600.
    val payload = Base64.encodeToString("""{"exp":${System.currentTimeMillis() / 1000 + 3600}}""".toByteArray(), Base64.NO_WRAP)
    createContext("/auth/login") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write("""{"access_token":"h.$payload.s"}""".toByteArray()) } }
    start()
    Security.addProvider(TestAndroidKeyStore())
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("ai_middleware_base_url" to "http://127.0.0.1:${address.port}/"))
}
