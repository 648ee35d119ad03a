/*
 * Checks DrawerActivity's navigation once signed in: which fragment each bottom-bar and drawer
 * item shows, the link, share and filter items, the logout confirmation and the two-step back
 * press. start signs in and launches the drawer. shown reads the fragment in the content frame,
 * and drawer fires a drawer-menu item, then idles the looper so the work it posted has run before
 * the asserts.
 */
package com.syladex.user

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.syladex.user.activity.DrawerActivity
import com.syladex.user.activity.FilterActivity
import com.syladex.user.activity.LoginActivity
import com.syladex.user.fragments.HomeFragment
import com.syladex.user.fragments.MyEventsFragment
import com.syladex.user.fragments.WalletFragment
import com.syladex.user.fragments.profile.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class NavigateTest : AppTest() {
    private fun start(): DrawerActivity {
        signIn()
        return launch<DrawerActivity>().get()
    }

    private fun DrawerActivity.shown() = supportFragmentManager.findFragmentById(R.id.frameLayout)
    private fun DrawerActivity.drawer(id: Int) {
        findViewById<NavigationView>(R.id.nav_drawer).menu.performIdentifierAction(id, 0)
        // performIdentifierAction runs the item's handler directly; idling then runs whatever it
        // posted before shown reads the frame.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun bottomBarAndDrawerSwitchScreensAndOpenLinksShareAndFilter() {
        val a = start()
        val bottom = a.findViewById<BottomNavigationView>(R.id.nav_bottom)
        // Each bottom item is checked in turn, ending on home, so every switch is a real change
        // from the screen before.
        for ((id, screen) in listOf(R.id.nav_profile to ProfileFragment::class.java, R.id.nav_my_events to MyEventsFragment::class.java,
                R.id.nav_wallet to WalletFragment::class.java, R.id.nav_home to HomeFragment::class.java)) {
            bottom.selectedItemId = id
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(screen, a.shown()!!.javaClass)
        }
        for ((id, screen) in listOf(R.id.nav_wallet to WalletFragment::class.java, R.id.nav_my_events to MyEventsFragment::class.java,
                R.id.nav_home to HomeFragment::class.java)) {
            a.drawer(id)
            assertEquals(screen, a.shown()!!.javaClass)
            // Picking a screen from the drawer also moves the bottom bar's selection to the same
            // item.
            assertEquals(id, bottom.selectedItemId)
        }
        val site = "https://www.eventapp.example/"
        for ((id, url) in listOf(R.id.nav_about_us to site + "about_us.html", R.id.nav_contact_us to site + "contact_us.html",
                R.id.nav_privacy_policy to site + "privacy_policy.html", R.id.nav_terms_and_conditions to site + "terms_and_conditions.html",
                R.id.nav_powered_by to "http://studio.example/")) {
            a.drawer(id)
            // Each link item starts a browser view intent for its own page.
            val browser = nextStarted(a)
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals(url, browser.dataString)
        }
        a.drawer(R.id.nav_share)
        assertEquals("Coming Up", a.findViewById<TextView>(R.id.snackbar_text).text.toString())
        // The filter item is in the options menu, not the drawer, so it is clicked through the
        // activity's shadow.
        shadowOf(a).clickMenuItem(R.id.nav_filter)
        assertEquals(FilterActivity::class.java.name, nextStarted(a).component!!.className)
    }

    @Test
    fun logoutAsksFirstThenClearsTheSignInAndOpensSignIn() {
        val a = start()
        val prefs = app.getSharedPreferences("token", Context.MODE_PRIVATE)
        a.drawer(R.id.nav_logout)
        // The first logout is declined with the negative button, and the stored phone shows
        // nothing was cleared.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_negative).performClick()
        assertFalse(a.isFinishing)
        assertEquals(KNOWN_PHONE, prefs.getString("Phone", null))
        a.drawer(R.id.nav_logout)
        tapSheetButton()
        // A confirmed logout removes all three keys.
        for (key in listOf("access_token", "user_id", "Phone")) assertNull(prefs.getString(key, null))
        assertEquals(LoginActivity::class.java.name, nextStarted(a).component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun backClosesTheDrawerThenExitsOnlyOnASecondPressWithinTwoSeconds() {
        val a = start()
        val drawer = a.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        a.onBackPressed()
        // An off-screen bitmap of the drawer's size, used only as something to draw into.
        val frame = Canvas(Bitmap.createBitmap(drawer.width, drawer.height, Bitmap.Config.ARGB_8888))
        // The drawer's close slide advances as the layout is drawn, so each of the 20 steps runs
        // 50 ms of clock and then draws, one second in all.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); a.window.decorView.draw(frame) } // the closing slide's frames
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // The first back only closed the drawer and showed no exit hint.
        assertNull(ShadowToast.getTextOfLatestToast())
        a.onBackPressed()
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // Two seconds pass, so the next press starts over: it shows the hint again instead of
        // exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        a.onBackPressed()
        assertFalse(a.isFinishing)
        a.onBackPressed()
        // Two presses close together exit.
        assertTrue(a.isFinishing)
    }
}
