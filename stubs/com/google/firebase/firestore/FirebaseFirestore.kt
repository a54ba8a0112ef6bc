// Stand-in for Firebase Cloud Firestore (not served): an in-memory document store. Documents are
// really written and read by path, queries filter on equal fields, snapshot listeners fire on every
// write, and results come back through Play services Tasks.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {
    internal val documents = LinkedHashMap<String, Map<String, Any?>>()
    internal val watchers = ArrayList<() -> Unit>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    internal fun write(path: String, data: Map<String, Any?>?): Task<Void> {
        synchronized(documents) { if (data == null) documents.remove(path) else documents[path] = data }
        synchronized(watchers) { watchers.toList() }.forEach { TaskExecutors.MAIN_THREAD.execute(it) }
        return Tasks.forResult(null)
    }

    internal fun read(path: String): Map<String, Any?>? = synchronized(documents) { documents[path] }

    internal fun watch(watcher: () -> Unit): ListenerRegistration {
        synchronized(watchers) { watchers.add(watcher) }
        TaskExecutors.MAIN_THREAD.execute(watcher)
        return ListenerRegistration { synchronized(watchers) { watchers.remove(watcher) } }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}
