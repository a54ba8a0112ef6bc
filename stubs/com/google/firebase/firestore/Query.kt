// Stand-in for Firebase Cloud Firestore's Query (not served): the documents of one collection whose
// fields equal the given values, read once or watched by a snapshot listener.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>>
) {
    fun whereEqualTo(field: String, value: Any?): Query = Query(firestore, path, filters + (field to value))

    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(current().values.toList(), emptyList()))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        var last = emptyMap<String, DocumentSnapshot>()
        var first = true
        return firestore.watch {
            val now = current()
            val changes = now.values.filter { last[it.id] == null }.map { DocumentChange(DocumentChange.Type.ADDED, it) } +
                now.values.filter { last[it.id] != null && last[it.id]!!.data != it.data }.map { DocumentChange(DocumentChange.Type.MODIFIED, it) } +
                last.values.filter { now[it.id] == null }.map { DocumentChange(DocumentChange.Type.REMOVED, it) }
            if (first || changes.isNotEmpty()) listener.onEvent(QuerySnapshot(now.values.toList(), changes), null)
            first = false
            last = now
        }
    }

    private fun current(): Map<String, DocumentSnapshot> = synchronized(firestore.documents) {
        firestore.documents.filter { (docPath, data) ->
            docPath.substringBeforeLast('/') == path && filters.all { (field, value) -> data[field] == value }
        }.map { (docPath, data) -> DocumentSnapshot(docPath.substringAfterLast('/'), data) }.associateBy { it.id }
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path, emptyList()) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    /**
     * Only a Map can be set here, and any other object fails the cast; Firestore's set also takes
     * a plain object and maps its properties to fields.
     */
    fun set(data: Any): Task<Void> {
        @Suppress("UNCHECKED_CAST")
        return firestore.write(path, HashMap(data as Map<String, Any?>))
    }

    /**
     * The field name is one key as it stands; Firestore reads a dotted name such as "a.b" as a
     * nested field path.
     */
    fun update(field: String, value: Any?): Task<Void> {
        val data = firestore.read(path)
            ?: return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: $path"))
        return firestore.write(path, data + (field to value))
    }

    fun delete(): Task<Void> = firestore.write(path, null)

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(path.substringAfterLast('/'), firestore.read(path)))

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        var last: Map<String, Any?>? = null
        var first = true
        return firestore.watch {
            val now = firestore.read(path)
            if (first || now != last) listener.onEvent(DocumentSnapshot(path.substringAfterLast('/'), now), null)
            first = false
            last = now
        }
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}
