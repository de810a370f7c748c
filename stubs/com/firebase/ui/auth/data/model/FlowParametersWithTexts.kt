// Stand-in for the FlowParameters constructor that also takes the sign-in screen's title, summary and
// opt-in text: the served FirebaseUI 8.0.2 lacks it. With an opt-in text and no layout of its own, the
// provider choice gets the layout auth_method_picker, which shows the title, summary and opt-in box
// (OptInCheckBox keeps the answer); 8.0.2's FlowParameters carries no texts, so that layout shows the app's
// strings that AuthActivity passes. The rest goes to 8.0.2's constructor.
package com.firebase.ui.auth.data.model

import com.firebase.ui.auth.AuthMethodPickerLayout
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.R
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
    emailLink, passwordResetSettings,
    authMethodPickerLayout ?: optInText?.let {
        AuthMethodPickerLayout.Builder(R.layout.auth_method_picker)
            .setFacebookButtonId(R.id.facebook_button)
            .setGoogleButtonId(R.id.google_button)
            .setEmailButtonId(R.id.email_button)
            .setTosAndPrivacyPolicyId(R.id.main_tos_and_pp)
            .build()
    }
)
