/*
 * Drives the chat activity under Robolectric against an HttpServer on a loopback port, whose
 * /chats handler acts as a small chat back end. The handler appends to the shared messages list,
 * counts message posts in exchanges and sets ended on a DELETE. The tests read those fields after
 * driving the screen through ComposeScreen. The server and Koin are stopped after each test, so
 * the next one starts from nothing.
 */
package com.belverel.sw.ion.ui_v2.ai_analyst

import android.app.Application
import app.config.AppPreferences
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.ComposeScreen
import com.belverel.sw.ion.ui_v2.serveAsAiBackEnd
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ZalvoNorActivityTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * The handler reads and writes this list only inside synchronized(messages), including the GET
     * branch that joins it into the history.
     */
    private val messages = mutableListOf<String>()
    /**
     * The first message post sees 0 here and gets a 500. A retry that reloads the history instead
     * of posting again leaves this at 1, which the end of the first test checks.
     */
    private var exchanges = 0
    /**
     * Set only by the DELETE branch, so it shows whether ending the chat reached the server.
     */
    private var ended = false

    @After
    fun stop() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0)
        stopKoin()
    }

    /**
     * A length of -1 tells HttpServer that no body follows, while 0 would mean chunked. So
     * reply(500, "") sends headers with -1 and writes nothing.
     */
    private fun HttpExchange.reply(code: Int, json: String) {
        val body = json.toByteArray()
        sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        responseBody.use { it.write(body) }
    }

    /**
     * The text is placed in the JSON as-is, so the strings the tests pass carry no quotes or
     * backslashes.
     */
    private fun message(role: String, text: String) = """{"role":"$role","message":"$text"}"""

    @Test
    fun chatRunsThroughSendFailedReplyRetryAndEnd() {
        server.createContext("/chats") { exchange ->
            val path = exchange.requestURI.path
            when {
                // A POST to /chats itself starts the chat and seeds the greeting that the screen
                // waits for.
                exchange.requestMethod == "POST" && path == "/chats" -> {
                    synchronized(messages) { messages += message("assistant", "Ask me about this phone.") }
                    exchange.reply(200, """{"status":"SUCCESS","message":"started","expiry":0}""")
                }
                // Any other POST under /chats carries a user message. The user message and the
                // canned answer are both kept, even when the reply fails.
                exchange.requestMethod == "POST" -> {
                    val text = exchange.requestBody.readBytes().decodeToString()
                    synchronized(messages) { messages += message("user", text); messages += message("assistant", "The screen drew most.") }
                    // The first reply is lost on the way back; the chat keeps it.
                    if (exchanges++ == 0) exchange.reply(500, "") else exchange.reply(200, """{"chat_id":"x","message":${messages.last()}}""")
                }
                // Ending the chat arrives as a DELETE, answered with an empty 200.
                exchange.requestMethod == "DELETE" -> { ended = true; exchange.reply(200, "") }
                else -> exchange.reply(200, """{"messages":[${synchronized(messages) { messages.joinToString(",") }}]}""")
            }
        }
        server.serveAsAiBackEnd()
        // The chat is opened for this phone's own node id, read from the app's Koin graph.
        val deviceId = GlobalContext.get().get<AppPreferences>().localNodeId

        // setup() runs create, start and resume, so the chat starts loading before this returns.
        val activity = Robolectric.buildActivity(ZalvoNorActivity::class.java, ZalvoNorActivity.createIntent(context, deviceId)).setup().get()
        val screen = ComposeScreen { activity.window.decorView }

        screen.waitForText("Ask me about this phone.")
        screen.type("Why so fast?")
        screen.click(context.getString(R.string.chat_send))
        screen.click(context.getString(R.string.retry))
        screen.waitForText("The screen drew most.")
        // After the failed send, retry shows the answer the server kept, and the retry button must
        // be gone.
        assertTrue(screen.texts().none { it == context.getString(R.string.retry) })

        // The menu button ends the chat. It must both send the DELETE and finish the activity.
        screen.click(context.getString(R.string.menu))
        screen.waitFor("finish") { activity.isFinishing }
        assertTrue(ended)
        assertEquals(1, exchanges)
    }

    @Test
    fun aProblemReportedFromTheChatSendsItsTextAndTheConversation() {
        // This handler only starts the chat and serves the greeting; sending is not exercised.
        server.createContext("/chats") { exchange ->
            if (exchange.requestMethod == "POST") exchange.reply(200, """{"status":"SUCCESS","message":"started","expiry":0}""")
            else exchange.reply(200, """{"messages":[${message("assistant", "Ask me about this phone.")}]}""")
        }
        var report = ""
        // Keeps the body the report dialog posts to /feedback so the assertions can search it.
        server.createContext("/feedback") { report = it.requestBody.readBytes().decodeToString(); it.reply(200, "") }
        server.serveAsAiBackEnd()
        val deviceId = GlobalContext.get().get<AppPreferences>().localNodeId
        val activity = Robolectric.buildActivity(ZalvoNorActivity::class.java, ZalvoNorActivity.createIntent(context, deviceId)).setup().get()
        val chat = ComposeScreen { activity.window.decorView }
        chat.waitForText("Ask me about this phone.")

        // The top bar's icons: the menu button, then the first action, which reports a problem.
        chat.clickIcon(context.getString(R.string.menu), 1)
        // The report dialog has its own window, so a second ComposeScreen reads the latest
        // dialog's views.
        val dialog = ComposeScreen { ShadowDialog.getLatestDialog().window!!.decorView }
        // The checkbox starts ticked: the conversation goes with the report.
        dialog.type("The answer was wrong.")
        dialog.click(context.getString(R.string.button_submit))
        dialog.waitFor("report toast") { ShadowToast.getTextOfLatestToast() == context.getString(R.string.reporting_successful) }
        // Finding the greeting in the report shows the conversation went along with the typed
        // text.
        assertTrue(report, "The answer was wrong." in report && "Ask me about this phone." in report)
        // Submitting closes the dialog once the success toast is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
