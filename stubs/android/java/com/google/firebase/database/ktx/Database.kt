// Stand-in for Firebase Realtime Database KTX (not served by any registry here): only the members this app calls.
@file:JvmName("DatabaseKt")
package com.google.firebase.database.ktx

import com.google.firebase.FirebaseApp
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase

/** The database at [url] of [app]. */
fun Firebase.database(app: FirebaseApp, url: String): FirebaseDatabase = FirebaseDatabase.getInstance(app, url)

/** The default database of the default app. */
val Firebase.database: FirebaseDatabase
    get() = FirebaseDatabase.getInstance()
