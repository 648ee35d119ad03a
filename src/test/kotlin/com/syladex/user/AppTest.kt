package com.syladex.user

import android.app.Activity
import android.content.Context
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import java.io.File

/** The message of the bottom sheet shown last (null when none is showing). */
fun sheetMessage(): String? =
    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.textView_message)?.text?.toString()

/** Taps the positive button (Retry / OK) of the sheet shown last. */
fun tapSheetButton() = ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.button_positive).performClick()

private var network: android.net.NetworkInfo? = null

/** Takes the device's network away (false) or gives back the one taken (true). */
fun AppTest.setOnline(online: Boolean) {
    val cm = app.getSystemService(ConnectivityManager::class.java)
    if (!online) network = cm.activeNetworkInfo
    shadowOf(cm).setActiveNetworkInfo(if (online) network else null)
}

/**
 * Base of the app's tests: each test gets a fresh backend stand-in on 127.0.0.1, the base-URL
 * setting pointed at it, and what a device gives the app (a signing certificate; Robolectric's
 * default network is online).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        server = BackendServer(File("stubs/backend/seed.json"))
        server.start(0)
        System.setProperty("syladex.master_url", server.url)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(CERTIFICATE))
    }

    @After
    fun stopBackend() = server.stop()

    /** Signs in as the stand-in's known user, as OTP verification leaves the prefs. */
    fun signIn(lat: String? = "12.9716", lon: String? = "77.5946") {
        val user = server.users.first { it.phone == KNOWN_PHONE }
        val prefs = app.getSharedPreferences("token", Context.MODE_PRIVATE).edit()
            .putString("access_token", user.token).putString("user_id", user.id.toString())
            .putString("Phone", user.phone)
        if (lat != null) prefs.putString("latitude", lat).putString("longitude", lon)
        prefs.commit()
    }

    /** Runs the main looper until [done] holds: HTTP replies arrive after a real round trip. */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    inline fun <reified T : Activity> launch(intent: android.content.Intent? = null): ActivityController<T> {
        val c = if (intent == null) Robolectric.buildActivity(T::class.java) else Robolectric.buildActivity(T::class.java, intent)
        return c.setup()
    }

    fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity

    companion object {
        const val KNOWN_PHONE = "9876543210"
        const val CERTIFICATE = "308201a1308201"
    }
}
