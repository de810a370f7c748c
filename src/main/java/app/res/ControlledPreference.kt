package app.res

import android.content.Context
import android.util.AttributeSet

/** A preference whose state a [PreferenceController] decides. */
interface ControlledPreference {

    fun getController(): PreferenceController

    /**
     * Builds the controller that the preference's XML attribute `controller` names (a
     * PreferenceController subclass with a Context constructor); without one, or when that class
     * cannot be built, the base controller.
     */
    class Delegate(context: Context, attrs: AttributeSet?) {
        val controller: PreferenceController =
            attrs?.getAttributeValue(null, "controller")?.let { name ->
                runCatching {
                    Class.forName(name).asSubclass(PreferenceController::class.java)
                        .getConstructor(Context::class.java).newInstance(context)
                }.getOrNull()
            } ?: PreferenceController(context)
    }
}
