/*
 * A SwitchPreference that also implements ControlledPreference by handing the controller lookup to
 * a Delegate built from the same context and XML attributes.
 */
package com.belmerix.launcher3.settings.ui

import android.content.Context
import android.util.AttributeSet
import androidx.preference.SwitchPreference
import app.res.ControlledPreference
import app.res.PreferenceController

class ControlledSwitchPreference(
    context: Context,
    attrs: AttributeSet?
) : SwitchPreference(
    context,
    attrs
), ControlledPreference {
    val delegate = ControlledPreference.Delegate(
        context,
        attrs
    )

    override fun getController(): PreferenceController {
        return delegate.controller
    }
}
