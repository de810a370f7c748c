// Stand-in for firebase-auth's `Firebase.auth` extension (firebase-auth is not served here).
package com.google.firebase.auth

import com.google.firebase.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
