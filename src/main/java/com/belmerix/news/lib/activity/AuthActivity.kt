/*
 * Signs the user in through FirebaseUI, or offers sign-out through SignOutDialog when someone is
 * already signed in. onStart builds FlowParameters by hand, checking the theme, the providers and
 * the legal URLs, then launches KickoffActivity through authResultLauncher. The awaitingResult
 * flag survives recreation, so a pending flow is not launched twice. On success the user is
 * registered through the activateForumUser callable, and new users who opted in are sent to
 * newsLetterOptIn. The activity then finishes with RESULT_OK. Every other exit leaves the
 * RESULT_CANCELED set in onCreate.
 */
package com.belmerix.news.lib.activity

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.MenuItem
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult
import com.belmerix.news.lib.R
import common.Logger
import app.res.AppResourceIds
import app.res.getPreferenceStore
import app.res.isDebuggable
import app.res.showToast
import app.res.toForumUser
import app.res.trackEvent
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import app.res.BaseActivity
import com.firebase.ui.auth.util.Preconditions
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import app.res.DeviceChecks
import app.res.DrawableRes
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.KickoffActivity
import com.firebase.ui.auth.data.model.FlowParameters
import com.firebase.ui.auth.data.model.UserCancellationException
import com.google.firebase.auth.ktx.auth
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.belmerix.news.lib.dialog.SignOutDialog
import com.belmerix.news.lib.forums.model.ForumUser
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class AuthActivity : BaseActivity() {
    /**
     * Registered as a field initializer, because result launchers must be registered before the
     * activity reaches STARTED.
     */
    private val authResultLauncher = registerForActivityResult(FirebaseAuthUIActivityResultContract()) { onActivityResult(it) }

    /**
     * Set to true once the flow is launched. It is never reset, because the result handler
     * finishes the activity in every branch.
     */
    private var awaitingResult = false

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The transition is applied before super.onCreate.
        overridePendingTransition(
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
        super.onCreate(savedInstanceState)

        // Default result, so that leaving in any way other than a successful sign-in or confirmed
        // sign-out reports a cancellation.
        setResult(Activity.RESULT_CANCELED)

        // On Test Lab devices the activity closes at once with RESULT_CANCELED.
        if (DeviceChecks.isTestLab(contentResolver)) {
            finish()
            return
        }

        // On first launch the bundle is null, so the flag starts as false.
        awaitingResult = savedInstanceState?.getBoolean(EXTRA_AWAITING_ACTIVITY_RESULT) ?: false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow is treated like a back press.
        return if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(EXTRA_AWAITING_ACTIVITY_RESULT, awaitingResult)
    }

    override fun onStart() {
        super.onStart()

        // While a launched flow is pending, onStart does nothing.
        if (!awaitingResult) {
            if (Firebase.auth.currentUser == null) {
                val ui = AuthUI.getInstance()
                val providers = ArrayList<AuthUI.IdpConfig>()

                val themeId = R.style.Theme_News_Activity_Settings
                val themeContext = ui.app.applicationContext

                // The theme must resolve to a style resource
                try {
                    // getResourceTypeName throws NotFoundException for an unknown id. Both that
                    // case and a non-style id become an IllegalArgumentException that propagates
                    // out of onStart.
                    if ("style" != themeContext.resources.getResourceTypeName(themeId)) {
                        throw IllegalArgumentException("theme identifier is unknown or not a style definition")
                    }
                } catch (e: Resources.NotFoundException) {
                    throw IllegalArgumentException("theme identifier is unknown or not a style definition")
                }

                val iconId = DrawableRes.ic_logo_lg
                val title = getString(AppResourceIds.auth_activity_title)
                val summary = getString(AppResourceIds.auth_activity_summary)
                val optInText = getString(AppResourceIds.auth_activity_opt_in_text)
                val isRelease = !isDebuggable()
                // Providers appear in this order: Facebook, Google, then email.
                val idpConfigs = listOf(AuthUI.IdpConfig.FacebookBuilder().build(), AuthUI.IdpConfig.GoogleBuilder().build(), AuthUI.IdpConfig.EmailBuilder().build())

                Preconditions.checkNotNull(idpConfigs, "idpConfigs cannot be null")

                // A guest-only provider list is rejected.
                if (idpConfigs.size == 1 && idpConfigs[0].providerId == "anonymous") {
                    throw IllegalStateException(
                            "Sign in as guest cannot be the only sign in method. In this case, sign the user in anonymously your self; no UI is needed.")
                }

                for (idpConfig in idpConfigs) {
                    // Duplicates are found with contains, that is, by IdpConfig equality, and
                    // rejected.
                    if (providers.contains(idpConfig)) {
                        throw IllegalArgumentException(
                                "Each provider can only be set once. " + idpConfig.providerId + " was set twice.")
                    }
                    providers.add(idpConfig)
                }

                val tosUrl = getString(AppResourceIds.tos_url)
                val privacyPolicyUrl = getString(AppResourceIds.privacy_policy_url)

                Preconditions.checkNotNull(tosUrl, "tosUrl cannot be null")
                Preconditions.checkNotNull(privacyPolicyUrl, "privacyPolicyUrl cannot be null")

                // An empty provider list falls back to email sign-in.
                if (providers.isEmpty()) {
                    providers.add(AuthUI.IdpConfig.EmailBuilder().build())
                }

                val appContext = ui.app.applicationContext
                val appName = ui.app.name

                // Arguments are positional: app name, providers, theme, logo, title, summary,
                // opt-in text, ToS URL and privacy URL. isRelease fills two consecutive flags.
                val flowParameters = FlowParameters(
                    appName,
                    providers,
                    null,
                    themeId,
                    iconId,
                    title,
                    summary,
                    optInText,
                    tosUrl,
                    privacyPolicyUrl,
                    isRelease,
                    isRelease,
                    false,
                    false,
                    true,
                    null,
                    null,
                    null
                )
                val intent = KickoffActivity.createIntent(appContext, flowParameters)

                // The flag is set right after the launch, and onSaveInstanceState persists it. A
                // recreated activity then waits for the result instead of starting a second flow.
                authResultLauncher.launch(intent, null)
                awaitingResult = true

                return
            }

            // Already signed in: a dialog is not shown on an activity that is already finishing.
            if (isFinishing) {
                return
            }

            with(supportFragmentManager) {
                SignOutDialog().apply {
                    // Confirming sign-out reports RESULT_OK and removes the task; dismissing the
                    // dialog leaves RESULT_CANCELED.
                    onSignOutConfirmed = {
                        setResult(Activity.RESULT_OK)
                        finishAndRemoveTask()
                    }
                }.show(this, SignOutDialog::class.java.name)

            }
        }
    }

    private fun onActivityResult(result: FirebaseAuthUIAuthenticationResult) {
        val response = result.idpResponse
        val resultCode = result.resultCode

        if (resultCode == Activity.RESULT_OK) {
            response?.let {
                // A missing provider type is tracked as an empty string.
                trackEvent("user_login", mapOf("aff" to (it.providerType ?: "")))
            }

            val currentUser = Firebase.auth.currentUser

            if (currentUser != null) {
                val user: ForumUser = currentUser.toForumUser()

                // The user is sent as a JSON string, and the call's result is not awaited or
                // checked.
                Firebase.functions.getHttpsCallable("activateForumUser")
                    .call(Json.encodeToString(user))

                // The newsletter step runs only for new users with a non-empty email. The opt-in
                // flag is read from the "<package>.auth_preferences" file and defaults to false.
                if (response != null && response.isNewUser) {
                    val email: CharSequence? = response.email

                    if (email != null && email.isNotEmpty()) {
                        val preferences = getSharedPreferences("${packageName}.auth_preferences", Context.MODE_PRIVATE)
                        val optInAccepted = preferences.getBoolean("auth.opt_in_accepted", false)

                        if (optInAccepted) {
                            val locality = getPreferenceStore().getString("launcher.locality", null)
                            // Not null here because of the email check above.
                            val emailAddress = response.email!!
                            val displayName = currentUser.displayName
                            val parameters = mapOf(
                                "emailAddress" to emailAddress,
                                "displayName" to (displayName ?: ""),
                                "locality" to (locality ?: "")
                            )

                            Firebase.functions.getHttpsCallable("newsLetterOptIn")
                                .call(parameters)
                        }

                        // Recorded for every new user with an email, as "true" or "false", whether
                        // or not newsLetterOptIn was called.
                        trackEvent("newsletter_opt_in", mapOf("success" to "$optInAccepted"))
                    }
                }
            }

            setResult(Activity.RESULT_OK)
            finishAndRemoveTask()
        } else {
            // A missing error or a user cancellation closes the activity quietly; any other error
            // is logged and shown as a toast. In both cases the result stays RESULT_CANCELED.
            val error = response?.error

            if ((error == null) || (error is UserCancellationException)) {
                // No error, or the user cancelled sign in
            } else {
                Logger.d("onActivityResult: error. ${error.message}")
                showToast(AppResourceIds.toast_an_error_occurred)
            }

            finishAndRemoveTask()
        }
    }

    companion object {
        /**
         * Bundle key for awaitingResult.
         */
        private const val EXTRA_AWAITING_ACTIVITY_RESULT = "awaiting_result"
    }
}
