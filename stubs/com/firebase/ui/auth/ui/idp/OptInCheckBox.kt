// Stand-in for the opt-in box of the sign-in screen that the app's FirebaseUI shows with the flow's opt-in
// text (the served 8.0.2 has none): the user's answer is kept in the auth preferences, which AuthActivity
// reads once the user is signed in.
package com.firebase.ui.auth.ui.idp

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

class OptInCheckBox(context: Context, attrs: AttributeSet?) : AppCompatCheckBox(context, attrs) {
    init {
        // the answer starts as the box shows it, so that an earlier sign-in's answer does not stand
        save(isChecked)
        setOnCheckedChangeListener { _, checked -> save(checked) }
    }

    private fun save(accepted: Boolean) {
        context.getSharedPreferences("${context.packageName}.auth_preferences", Context.MODE_PRIVATE)
            .edit().putBoolean("auth.opt_in_accepted", accepted).apply()
    }
}
