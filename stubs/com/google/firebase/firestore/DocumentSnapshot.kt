// Stand-in for Firebase Cloud Firestore's snapshots and exception (not served): the fields of one
// stored document, a query's documents with their changes since the listener's last snapshot.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException
import java.util.Date

open class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?) {
    fun exists(): Boolean = data != null

    fun getString(field: String): String? = data?.get(field) as String?

    fun getLong(field: String): Long? = (data?.get(field) as Number?)?.toLong()

    fun getBoolean(field: String): Boolean? = data?.get(field) as Boolean?

    fun getDate(field: String): Date? = data?.get(field) as Date?
}

class QuerySnapshot internal constructor(
    val documents: List<DocumentSnapshot>,
    val documentChanges: List<DocumentChange>
) : Iterable<DocumentSnapshot> {
    val isEmpty: Boolean get() = documents.isEmpty()

    fun size(): Int = documents.size

    override fun iterator(): Iterator<DocumentSnapshot> = documents.iterator()
}

class DocumentChange internal constructor(val type: Type, val document: DocumentSnapshot) {
    enum class Type { ADDED, MODIFIED, REMOVED }
}

class FirebaseFirestoreException(message: String) : FirebaseException(message)
