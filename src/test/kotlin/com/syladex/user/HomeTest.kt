/*
 * Tests the home screen of DrawerActivity: a banner slider, events sorted nearest first, and the
 * profile in the navigation header. The distance comes from the location stored in prefs or, when
 * none is stored, from a granted provider's last fix. Tests set the device's permission and
 * providers through Robolectric shadows. Further cases cover distance formatting in a
 * comma-decimal locale and leaving the app while loading. Error sheets for offline, refused and
 * failed calls all offer a Retry that loads home.
 */
package com.syladex.user

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.smarteist.autoimageslider.SliderView
import com.syladex.user.activity.DrawerActivity
import com.syladex.user.activity.EventDetailsActivity
import com.syladex.user.adapter.HomeEventsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

class HomeTest : AppTest() {
    private val prefs get() = app.getSharedPreferences("token", Context.MODE_PRIVATE)
    private val locationManager get() = app.getSystemService(LocationManager::class.java)
    /**
     * Both permissions are expected in a single request, in this order.
     */
    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** The device: location permission granted, [provider] enabled or not, its last fix at lat/lon. */
    private fun device(lat: Double, lon: Double, provider: String = LocationManager.GPS_PROVIDER, enabled: Boolean = true) {
        shadowOf(app as Application).grantPermissions(*location)
        shadowOf(locationManager).setProviderEnabled(provider, enabled)
        // The last fix is set on the chosen provider only, so a test can enable one provider and
        // leave the others empty.
        shadowOf(locationManager).setLastKnownLocation(provider, Location(provider).apply { latitude = lat; longitude = lon })
    }

    private fun events(a: DrawerActivity) = (a.findViewById<RecyclerView>(R.id.recyclerView).adapter as HomeEventsAdapter).eventList
    private fun header(a: DrawerActivity) = a.findViewById<NavigationView>(R.id.nav_drawer).getHeaderView(0)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Events and the profile name come back separately, so home counts as loaded only when both
     * are present.
     */
    private fun loaded(a: DrawerActivity) = events(a).isNotEmpty() && header(a).text(R.id.name).isNotEmpty()

    private fun row(a: DrawerActivity, i: Int): View {
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        // The !! fails the test if row i was not laid out within the 1920 pixel height.
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Presses Retry on every sheet still showing; returns their messages. */
    private fun retrySheets(): List<String> = ShadowDialog.getShownDialogs().filter { it.isShowing }.map {
        val message = it.findViewById<TextView>(R.id.textView_message).text.toString()
        it.findViewById<View>(R.id.button_positive).performClick()
        message
    }

    @Test
    fun homeShowsBannersNearestEventsAndProfileAndOpensDetails() {
        // With no stored latitude, distances come from the device fix set next.
        signIn(lat = null)
        device(12.9716, 77.5946)
        val a = launch<DrawerActivity>().get()
        val photo = header(a).findViewById<ImageView>(R.id.imageView)
        // the photo arrives centre-cropped to the view's size (the 48 px placeholders do not fit it)
        waitUntil("events, profile, photo") { loaded(a) && (photo.drawable as? BitmapDrawable)?.bitmap?.width == photo.width }
        assertEquals(server.banners.size, (a.findViewById<SliderView>(R.id.imageSwitcher).getChildAt(0) as ViewPager).adapter!!.count)
        // Ids appear nearest first. The nearest is shown as "0.55 KMs." and passed on as "0.55" in
        // the Distance extra.
        assertEquals(listOf(4, 5, 3, 2, 1), events(a).map { it.id })
        val first = row(a, 0)
        assertEquals("City Marathon Water Station", first.text(R.id.lblEventTitle))
        assertEquals("0.55 KMs.", first.text(R.id.lblDaysToGo))
        assertEquals("14", first.text(R.id.lblDaysLeft))
        assertEquals("Sports Events", first.text(R.id.lblCategory))
        assertEquals("Asha Patil", header(a).text(R.id.name))
        assertEquals("asha.patil@example.com", header(a).text(R.id.email))
        first.findViewById<View>(R.id.btnSelect).performClick()
        val next = nextStarted(a)
        assertEquals(EventDetailsActivity::class.java.name, next.component!!.className)
        assertEquals("4", next.getStringExtra("EventId"))
        assertEquals("0.55", next.getStringExtra("Distance"))
    }

    @Test
    fun distanceIsRoundedToTwoDecimalsWithAPointInAnyLocale() {
        val locale = Locale.getDefault()
        // German formatting uses a comma as the decimal mark, so "8.63" proves the distance
        // ignores the default locale. The finally block restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY)
        try {
            signIn(lat = "18.5089", lon = "73.9260")
            val a = launch<DrawerActivity>().get()
            waitUntil("events") { loaded(a) }
            // Row 1 is measured from the coordinates stored in prefs, because no device fix was
            // set here.
            assertEquals("8.63 KMs.", row(a, 1).text(R.id.lblDaysToGo))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun locationWriterAsksForPermissionThenStoresAnEnabledProvidersFixAndReloadsHome() {
        signIn(lat = null)
        val a = launch<DrawerActivity>().get()
        // Launching without location permission requests both permissions and stores no location.
        assertEquals(location.toList(), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        assertNull(prefs.getString("latitude", null))
        waitUntil("events from 0,0") { loaded(a) }
        // A second launch with GPS disabled still stores nothing, even though that provider has a
        // fix.
        device(19.0988, 72.8267, enabled = false)
        launch<DrawerActivity>()
        assertNull(prefs.getString("latitude", null))
        device(18.5308, 73.8475, LocationManager.NETWORK_PROVIDER)
        // Request code 1 with both permissions granted makes the activity read the enabled network
        // provider's fix and store it as strings exactly as given.
        a.onRequestPermissionsResult(1, location, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertEquals("18.5308", prefs.getString("latitude", null))
        assertEquals("73.8475", prefs.getString("longitude", null))
        // Home reloads from the new fix. The nearest event sits at that point, so its distance
        // reads "0.0 KMs.".
        waitUntil("home from the stored location") { loaded(a) && row(a, 0).text(R.id.lblDaysToGo) == "0.0 KMs." }
    }

    @Test
    fun leavingTheAppWhileHomeLoadsAndReturningShowsHome() {
        signIn()
        // the backend answers only once the user has left
        val c = synchronized(server) { launch<DrawerActivity>().pause().stop() }
        c.restart().start().resume()
        waitUntil("home after return") { loaded(c.get()) && c.get().findViewById<View>(R.id.recyclerView).visibility == View.VISIBLE }
    }

    @Test
    fun offlineRefusedAndFailedCallsShowSheetsWhoseRetryLoadsHome() {
        signIn()
        setOnline(false)
        var a = launch<DrawerActivity>().get()
        // Offline at launch shows the home fallback layout and two Retry sheets, both with the
        // no-internet message.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.linearHome).visibility)
        setOnline(true)
        val offline = a.getString(R.string.no_internet_found_please_check_your_connection_and_try_again)
        assertEquals(listOf(offline, offline), retrySheets())
        waitUntil("home after offline") { loaded(a) }

        val token = server.tokens.entries.first()
        // Clearing the server's tokens makes it refuse the signed-in user. The token is restored
        // before Retry, and then home loads.
        server.tokens.clear()
        a = launch<DrawerActivity>().get()
        val wrong = a.getString(R.string.something_went_wrong)
        waitUntil("refusal sheets") { ShadowDialog.getShownDialogs().count { it.isShowing } == 2 }
        server.tokens[token.key] = token.value
        assertEquals(listOf(wrong, wrong), retrySheets())
        waitUntil("home after refusal") { loaded(a) }

        val port = server.port
        // A stopped server gives a transport failure. It shows the same "something went wrong"
        // message as the refusal, two sheets again, and Retry succeeds once the server is back on
        // the same port.
        server.stop()
        a = launch<DrawerActivity>().get()
        waitUntil("failure sheets") { ShadowDialog.getShownDialogs().count { it.isShowing } == 2 }
        server.start(port)
        assertEquals(listOf(wrong, wrong), retrySheets())
        waitUntil("home after failure") { loaded(a) }
        assertTrue(a.findViewById<View>(R.id.recyclerView).visibility == View.VISIBLE)
    }
}
