// Stand-in for firebase-functions-ktx's `Firebase.functions` extension (firebase-functions is not served here).
package com.google.firebase.functions.ktx

import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.ktx.Firebase

val Firebase.functions: FirebaseFunctions
    get() = FirebaseFunctions.getInstance()
