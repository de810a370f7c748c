// Stand-in for the FlowParameters constructor that also takes the sign-in screen's title, summary and
// opt-in text: the served FirebaseUI 8.0.2 lacks it. Its screens show no such texts, so they are
// not carried; the rest goes to 8.0.2's constructor.
package com.firebase.ui.auth.data.model

import com.firebase.ui.auth.AuthMethodPickerLayout
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.ActionCodeSettings

@Suppress("UNUSED_PARAMETER")
fun FlowParameters(
    appName: String,
    providers: List<AuthUI.IdpConfig>,
    defaultProvider: AuthUI.IdpConfig?,
    themeId: Int,
    logoId: Int,
    title: String?,
    summary: String?,
    optInText: String?,
    termsOfServiceUrl: String?,
    privacyPolicyUrl: String?,
    enableCredentials: Boolean,
    enableHints: Boolean,
    enableAnonymousUpgrade: Boolean,
    alwaysShowProviderChoice: Boolean,
    lockOrientation: Boolean,
    emailLink: String?,
    passwordResetSettings: ActionCodeSettings?,
    authMethodPickerLayout: AuthMethodPickerLayout?
): FlowParameters = FlowParameters(
    appName, providers, defaultProvider, themeId, logoId, termsOfServiceUrl, privacyPolicyUrl,
    enableCredentials, enableHints, enableAnonymousUpgrade, alwaysShowProviderChoice, lockOrientation,
    emailLink, passwordResetSettings, authMethodPickerLayout
)
