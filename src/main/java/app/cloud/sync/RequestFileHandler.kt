/*
 * Turns a request's metadata document plus its downloaded payload bytes into a SecureRequest and
 * emits it as CloudReadResult.RequestFound. It runs as the download success step set up by
 * RequestDownloadHandler, so it sees the same snapshot that triggered the download.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.SingleEmitter
import app.cloud.result.CloudReadResult
import app.sync.model.SecureRequest
import app.logging.DebugLog
import com.google.firebase.firestore.DocumentSnapshot

@Suppress("PrivatePropertyName", "LocalVariableName")
internal class RequestFileHandler(private val snapshot: DocumentSnapshot, private val emitter: SingleEmitter<CloudReadResult>) : (ByteArray?) -> Unit  {


    override fun invoke(it: ByteArray?) {
        DebugLog.log("Request file retrieved")
        // Every field is required: a missing or null field makes !! throw NullPointerException
        // before anything is emitted.
        val request_id = snapshot.getString("request_id")!!
        val sender_id = snapshot.getString("sender_id")!!
        val addressee_id = snapshot.getString("addressee_id")!!
        val date_created = snapshot.getDate("date_created")!!
        val json_version = snapshot.getLong("json_version")!!
        val security_version = snapshot.getLong("security_version")!!
        val expiry = snapshot.getDate("expiry")!!
        val fulfilled = snapshot.getBoolean("fulfilled")!!
        val compressed = snapshot.getBoolean("compressed")!!
        val request = SecureRequest(
            request_id,
            sender_id,
            addressee_id,
            json_version,
            security_version,
            compressed,
            date_created,
            expiry,
            fulfilled,
            it!!
        )
        // Skips emission if the subscriber has already disposed.
        if (!emitter.isDisposed)
            emitter.onSuccess(CloudReadResult.RequestFound(request))
    }

}
