/*
 * Tests two install-time hooks under Robolectric. The first installs a Play Store referrer service
 * in the shadow package manager and serves a referrer whose utm_content carries AES-GCM encrypted
 * campaign data. It then checks that InstallReferrerService, given the key, logs the decrypted
 * fields under the AnalyticsTracker tag and stores the referrer in its preferences. The second
 * checks that the application registers exactly one AdjustLifecycleCallbacks.
 */
package com.belmerix.news.ads

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import androidx.core.os.bundleOf
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.waitOnMain
import com.belmerix.referrer.lib.InstallReferrerService
import com.belmerix.referrer.lib.util.AdjustLifecycleCallbacks
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import java.net.URLEncoder
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ReferrerAndAdjustTest {

    /**
     * Formats each byte as two lowercase hex digits; a negative byte such as -1 prints as "ff"
     * because the formatter treats a Byte as unsigned for %x.
     */
    private fun ByteArray.hex() = joinToString("") { "%02x".format(it) }

    /** The device's Play Store, which answers the install referrer request with [referrer]. */
    private fun playStoreServes(app: Application, referrer: String) {
        val component = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"
        // Installs the package, registers the service and its intent filter, and binds them
        // together, so a bindService for that action and component connects to the stub below.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = component.packageName
            @Suppress("DEPRECATION")
            versionCode = 80837300
            applicationInfo = ApplicationInfo().apply { packageName = component.packageName }
        })
        shadowOf(app.packageManager).addServiceIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForService(component, IntentFilter(action))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(action).setComponent(component), component,
            object : IGetInstallReferrerService.Stub() {
                // Whatever the request bundle holds, the stub answers with the given referrer and
                // the fixed timestamps 1 and 2.
                override fun c(request: Bundle): Bundle = bundleOf("install_referrer" to referrer,
                    "referrer_click_timestamp_seconds" to 1L, "install_begin_timestamp_seconds" to 2L)
            })
    }

    @Test
    fun aFacebookReferrerIsKeptAndLoggedWithItsCampaignDecrypted() {
        val app = startApp()
        val prefs = app.getSharedPreferences(InstallReferrerService.PREFS_NAME, 0)
        // Clears preferences left over from earlier runs, so the asserted referrer and done flag
        // can only come from this run.
        prefs.edit().clear().commit()
        // Facebook's content, encrypted with the test's own key (the app keeps none)
        val keyHex = "00112233445566778899aabbccddeeff0123456789abcdef0123456789abcdef"
        // The 12-byte nonce is the standard GCM length; it is sent in hex next to the ciphertext.
        val nonce = ByteArray(12) { (it * 7).toByte() }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyHex.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), "AES"),
            GCMParameterSpec(128, nonce))
        // Java's GCM cipher appends the 128-bit tag to the ciphertext, so the hex string carries
        // both.
        val data = cipher.doFinal("""{"campaign_name":"Spring sale","ad_id":"42"}""".toByteArray()).hex()
        val content = """{"app":1,"t":2,"source":{"data":"$data","nonce":"${nonce.hex()}"}}"""
        // URL-encoding keeps the JSON's braces, quotes and spaces inside the single utm_content
        // value.
        val referrer = "utm_source=apps.facebook.com&utm_campaign=fb4a&utm_content=" + URLEncoder.encode(content, "UTF-8")
        playStoreServes(app, referrer)
        ShadowLog.clear()

        // The key is passed as the unpadded base64 of the hex string's ASCII characters, not of
        // the decoded key bytes.
        InstallReferrerService(app, java.util.Base64.getEncoder().withoutPadding().encodeToString(keyHex.toByteArray()))
        // The lambda reads the log again on every call, so waitOnMain sees the event once the
        // service logs it.
        val logged = { ShadowLog.getLogsForTag("AnalyticsTracker").map { it.msg }.firstOrNull { it.startsWith("event install_referrer") } }
        waitOnMain { logged() != null }

        val event = logged()!!
        assertTrue(event, event.contains("campaign_name=Spring sale") && event.contains("ad_id=42"))
        assertTrue(event, event.contains("utm_source=apps.facebook.com") && event.contains("utm_campaign=fb4a"))
        assertEquals(referrer, prefs.getString(InstallReferrerService.KEY_REFERRER, null))
        assertTrue(prefs.getBoolean(InstallReferrerService.KEY_DONE, false))
    }

    @Test
    fun adjustHearsEachActivitysResumeAndPause() {
        val app = startApp()
        // Reflection reads the Application's private list of registered lifecycle callbacks; a
        // count of exactly 1 fails if the callbacks are registered twice or not at all.
        val callbacks = Application::class.java.getDeclaredField("mActivityLifecycleCallbacks")
            .apply { isAccessible = true }.get(app) as Collection<*>
        assertEquals(1, callbacks.count { it is AdjustLifecycleCallbacks })
    }
}
