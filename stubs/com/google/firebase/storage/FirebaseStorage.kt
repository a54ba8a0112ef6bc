// Stand-in for Firebase Cloud Storage (not served): in-memory blobs by path, written, read and
// deleted through Play services Tasks.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseStorage private constructor() {
    internal val blobs = HashMap<String, ByteArray>()

    val reference: StorageReference get() = StorageReference(this, "")

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

/**
 * Here path has no leading slash (the root is empty, a child is "images/a.png"), while Cloud
 * Storage's getPath() starts with "/".
 */
class StorageReference internal constructor(private val storage: FirebaseStorage, val path: String) {
    fun child(pathString: String): StorageReference =
        StorageReference(storage, "$path/$pathString".split('/').filter { it.isNotEmpty() }.joinToString("/"))

    fun putBytes(bytes: ByteArray): Task<UploadTask.TaskSnapshot> {
        synchronized(storage.blobs) { storage.blobs[path] = bytes.copyOf() }
        return Tasks.forResult(UploadTask.TaskSnapshot(bytes.size.toLong()))
    }

    fun getBytes(maxDownloadSizeBytes: Long): Task<ByteArray> {
        val bytes = synchronized(storage.blobs) { storage.blobs[path] }
            ?: return Tasks.forException(StorageException("Object does not exist at location: $path"))
        if (bytes.size > maxDownloadSizeBytes) return Tasks.forException(StorageException("Object is larger than $maxDownloadSizeBytes bytes"))
        return Tasks.forResult(bytes.copyOf())
    }

    fun delete(): Task<Void> {
        synchronized(storage.blobs) { storage.blobs.remove(path) }
            ?: return Tasks.forException(StorageException("Object does not exist at location: $path"))
        return Tasks.forResult(null)
    }
}

class UploadTask private constructor() {
    class TaskSnapshot internal constructor(val bytesTransferred: Long)
}

class StorageException(message: String) : FirebaseException(message)
