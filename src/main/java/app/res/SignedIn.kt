package app.res

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth

object SignedIn {
    /** True when a user is signed in. */
    @JvmStatic
    fun check(activity: Activity): Boolean = FirebaseAuth.getInstance().currentUser != null
}
