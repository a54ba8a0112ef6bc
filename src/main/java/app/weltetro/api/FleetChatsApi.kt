/*
 * Declares the chat, feedback, summary and report endpoints as suspend Retrofit calls, and builds
 * clients for them and for AuthService. The caller supplies every Authorization value, and request
 * bodies arrive already built as RequestBody. Responses are parsed by a private Gson converter
 * that accepts any type. Only the AuthService client adds the RxJava 3 call adapter; the chat
 * client uses Retrofit's own suspend support.
 */
package app.weltetro.api

import app.auth.api.AuthService
import app.chat.model.ChatEntity
import app.chat.model.ExchangeEntity
import app.chat.model.MessageEntity
import app.chat.model.StartChatEntity
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.lang.reflect.Type

interface FleetChatsApi {
    /**
     * Paths that start with a slash resolve from the host root, so any path part of baseUrl is
     * dropped.
     */
    @POST("/chats")
    suspend fun startChat(
        @Header("Authorization") token: String,
        @Header("Content-Encoding") contentType: String,
        @Query("model") model: String,
        @Header("X-Middleware-Host") middlewareHostHeader: String,
        @Body body: RequestBody
    ): StartChatEntity

    @GET("/chats/{chatId}")
    suspend fun getActiveChat(@Header("Authorization") token: String, @Path("chatId") chatId: String): ChatEntity

    @POST("/chats/{chatId}/messages")
    suspend fun exchangeMessages(
        @Header("Authorization") token: String,
        @Path("chatId") chatId: String,
        @Body body: RequestBody
    ): ExchangeEntity

    /**
     * Returns nothing. As with any suspend Retrofit call, a non-2xx response throws HttpException.
     */
    @DELETE("/chats/{chatId}")
    suspend fun endChat(@Header("Authorization") token: String, @Path("chatId") chatId: String)

    @POST("/feedback")
    suspend fun sendFeedback(
        @Header("Authorization") token: String,
        @Header("Content-Encoding") contentType: String,
        @Body body: RequestBody
    )

    /**
     * The prompt and the token limit travel as query parameters, so the prompt text is URL-encoded
     * into the request URL.
     */
    @POST("/summary")
    suspend fun requestSummary(
        @Header("Authorization") token: String,
        @Header("Content-Encoding") contentType: String,
        @Query("log_type") logType: String,
        @Query("token_limit") tokenLimit: Int,
        @Query("prompt") prompt: String,
        @Body body: RequestBody
    ): MessageEntity

    @POST("/report")
    suspend fun postReport(
        @Header("Authorization") token: String,
        @Header("Content-Encoding") contentType: String,
        @Body body: RequestBody
    )

    companion object {
        // Each call builds a new default OkHttpClient unless the caller passes one.
        fun create(baseUrl: String, client: OkHttpClient = OkHttpClient()): FleetChatsApi =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory)
                .build()
                .create(FleetChatsApi::class.java)

        // No client is set, so Retrofit creates its own default OkHttpClient.
        fun createAuthService(baseUrl: String): AuthService =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory)
                .build()
                .create(AuthService::class.java)
    }
}

/**
 * Answers for every type Retrofit asks about, so it never declines and no converter factory added
 * after it is consulted.
 */
private object GsonConverterFactory : Converter.Factory() {
    private val gson = Gson()

    /**
     * Parses the body from a character stream; use closes the body after parsing, even if parsing
     * fails.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> = Converter<ResponseBody, Any?> { body ->
        body.use { gson.fromJson(it.charStream(), type) }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> = Converter<Any, RequestBody> {
        // Serialises using the declared type, which keeps generic type information, and sends the
        // result as application/json.
        gson.toJson(it, type).toRequestBody("application/json".toMediaType())
    }
}
