// Stand-in for Firebase Cloud Firestore's Kotlin extension (not served): Firebase.firestore.
package com.google.firebase.firestore.ktx

import com.google.firebase.Firebase
import com.google.firebase.firestore.FirebaseFirestore

val Firebase.firestore: FirebaseFirestore get() = FirebaseFirestore.getInstance()
