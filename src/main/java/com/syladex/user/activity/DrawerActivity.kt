/*
 * Runs the app's main screen: a toolbar with a side drawer and a bottom bar that both swap the
 * Home, My Events, Wallet and (bottom bar only) Profile fragments into one container, keeping the
 * other menu's checked items in step. onCreate must run before anything else, since it wires the
 * views, turns the saved access token into a bearer header, builds the API client and then
 * requests the profile, or shows a retry sheet when offline. The "token" preferences file also
 * holds the device location, stored once a location permission is granted, and logout clears the
 * stored credentials before opening the login screen.
 */
package com.syladex.user.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.syladex.user.R
import com.syladex.user.fragments.HomeFragment
import com.syladex.user.fragments.MyEventsFragment
import com.syladex.user.fragments.WalletFragment
import com.syladex.user.fragments.profile.ProfileFragment
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The activity is the drawer's item listener itself, registered in onCreate; the bottom bar uses
 * the separate bottomNavListener object instead.
 */
class DrawerActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    internal lateinit var navDrawer: NavigationView
    private lateinit var navBottom: BottomNavigationView
    /**
     * The first Back press sets this, and a posted callback clears it 2000 ms later; a second
     * press inside that window exits.
     */
    internal var doubleBackToExitPressedOnce: Boolean = false

    private lateinit var apiInterface: ApiInterface
    private lateinit var prefsData: SharedPreferences
    lateinit var retrofitClient: RetrofitClient

    /**
     * Used as the preferences file name, so prefs and prefsData both point at this same file of
     * token, ids and location.
     */
    var prefsName: String = "token"
    /**
     * One editor shared by logout and storeLocation; each of them calls apply to write its
     * changes.
     */
    lateinit var prefs: SharedPreferences.Editor
    /**
     * Holds the full Authorization value, "Bearer " plus the stored token, which getProfileDetails
     * passes to getProfile.
     */
    lateinit var Token: String

    internal lateinit var context: Context

    internal lateinit var lblName: AppCompatTextView
    internal lateinit var lblEmail: AppCompatTextView
    internal lateinit var imgProfilePhoto: CircleImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drawer)
        context = this
        // After recreation the FragmentManager restores the fragment that was shown, so Home is
        // only added on a fresh start; replacing it again would throw the restored screen away.
        if (savedInstanceState == null) switchFragment(HomeFragment(), "HOME_FRAGMENT")

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The !! holds because setSupportActionBar was just called.
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        prefs = getSharedPreferences(prefsName, MODE_PRIVATE).edit()
        prefsData = context.getSharedPreferences(prefsName, MODE_PRIVATE)
        // If no token is stored, the string template renders null as the text "null", so the value
        // becomes "Bearer null".
        Token = "${prefsData.getString("access_token", null)}"
        Token = "Bearer $Token"
        // Without a granted permission this only starts the permission request, and the location
        // is then stored from onRequestPermissionsResult.
        storeLocation()

        val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            findViewById(R.id.drawerLayout),
            findViewById(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        toggle.isDrawerIndicatorEnabled = true
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(toggle)
        // syncState makes the drawer icon match the drawer's current open or closed state, and the
        // added listener keeps the icon in step while the drawer slides.
        toggle.syncState()

        findViewById<NavigationView>(R.id.nav_drawer).setNavigationItemSelectedListener(this)
        // bottomNavListener is declared lower down but, as a property initializer, it is already
        // built when the constructor runs, before onCreate.
        findViewById<BottomNavigationView>(R.id.nav_bottom).setOnNavigationItemSelectedListener(
            bottomNavListener
        )

        retrofitClient = RetrofitClient()
        apiInterface = retrofitClient.getRetrfitInstance(retrofitClient.MASTER_URL)
        // Index 0 is the first header view of the drawer, which holds the name, email and photo
        // views.
        val hView: View = findViewById<NavigationView>(R.id.nav_drawer).getHeaderView(0)
        lblName = hView.findViewById(R.id.name)
        lblEmail = hView.findViewById(R.id.email)
        imgProfilePhoto = hView.findViewById(R.id.imageView)

        navDrawer = findViewById(R.id.nav_drawer)
        navBottom = findViewById(R.id.nav_bottom)
        // Matches the drawer to the Home fragment that is shown at launch.
        navDrawer.menu.findItem(R.id.nav_home).setChecked(true)

        // Runs last, because it needs context, Token and apiInterface, which are all set above.
        getProfileDetails()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_side_menu, menu)
        // Returning true makes the inflated menu appear in the toolbar.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.nav_filter) {
            val intent = Intent(context, FilterActivity::class.java)
            startActivity(intent)
        }
        // The filter item is not reported as consumed, so the superclass handling still runs for
        // every item.
        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        // Marks any selected id as checked, link items included; the fragment cases below then set
        // the three main items explicitly.
        navDrawer.setCheckedItem(id)
        when (menuItem.itemId) {
            R.id.nav_about_us -> {
                val browserIntent =
                    Intent("android.intent.action.VIEW", Uri.parse("https://www.eventapp.example/about_us.html"))
                startActivity(browserIntent)
            }
            R.id.nav_contact_us -> {
                val browserIntent =
                    Intent("android.intent.action.VIEW", Uri.parse("https://www.eventapp.example/contact_us.html"))
                startActivity(browserIntent)
            }
            R.id.nav_home -> {
                switchFragment(HomeFragment(), "HOME_FRAGMENT")
                // Keeps the bottom bar on the same tab as the drawer.
                navBottom.menu.findItem(R.id.nav_home).setChecked(true)
                navDrawer.menu.findItem(R.id.nav_home).setChecked(true)
                navDrawer.menu.findItem(R.id.nav_my_events).setChecked(false)
                navDrawer.menu.findItem(R.id.nav_wallet).setChecked(false)
            }
            R.id.nav_logout -> {
                // The sheet can't be dismissed by tapping outside it, so the user has to choose a
                // button.
                val mBottomSheetDialog: BottomSheetMaterialDialog =
                    BottomSheetMaterialDialog.Builder(this)
                        .setTitle(getString(R.string.logout_question))
                        .setMessage(getString(R.string.are_you_sure_logout))
                        .setCancelable(false)
                        .setPositiveButton(
                            getString(R.string.logout),
                            object : AbstractDialog.OnClickListener {
                                override fun onClick(dialogInterface: DialogInterface, which: Int) {
                                    // logout starts the login screen and finishes this activity;
                                    // the sheet is dismissed afterwards.
                                    logout()
                                    dialogInterface.dismiss()
                                }
                            })
                        .setNegativeButton(
                            getString(R.string.cancel),
                            DrawerActivityLogoutSheetDismissListener
                        )
                        .build()
                // Show Dialog
                mBottomSheetDialog.show()
            }
            R.id.nav_my_events -> {
                switchFragment(MyEventsFragment(), "MY_EVENTS_FRAGMENT")
                navBottom.menu.findItem(R.id.nav_my_events).setChecked(true)
                navDrawer.menu.findItem(R.id.nav_home).setChecked(false)
                navDrawer.menu.findItem(R.id.nav_my_events).setChecked(true)
                navDrawer.menu.findItem(R.id.nav_wallet).setChecked(false)
            }
            R.id.nav_powered_by -> {
                val browserIntent =
                    Intent("android.intent.action.VIEW", Uri.parse("http://studio.example/"))
                startActivity(browserIntent)
            }
            R.id.nav_privacy_policy -> {
                val browserIntent =
                    Intent("android.intent.action.VIEW", Uri.parse("https://www.eventapp.example/privacy_policy.html"))
                startActivity(browserIntent)
            }
            R.id.nav_share -> {
                // Only shows a short Snackbar anchored to the drawer.
                Snackbar.make(
                    navDrawer, "Coming Up",
                    Snackbar.LENGTH_SHORT
                ).show()
            }
            R.id.nav_terms_and_conditions -> {
                val browserIntent =
                    Intent("android.intent.action.VIEW", Uri.parse("https://www.eventapp.example/terms_and_conditions.html"))
                startActivity(browserIntent)
            }
            R.id.nav_wallet -> {
                switchFragment(WalletFragment(), "WALLET_FRAGMENT")
                navBottom.menu.findItem(R.id.nav_wallet).setChecked(true)
                navDrawer.menu.findItem(R.id.nav_home).setChecked(false)
                navDrawer.menu.findItem(R.id.nav_my_events).setChecked(false)
                navDrawer.menu.findItem(R.id.nav_wallet).setChecked(true)
            }
        }
        // Runs after every item, including logout while its confirmation sheet is showing.
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        // Returning true marks the item as handled, so the drawer shows it as selected.
        return true
    }

    override fun onBackPressed() {
        // An open drawer takes the first Back press; only with the drawer closed does the exit
        // countdown apply.
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }
            this.doubleBackToExitPressedOnce = true
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
            // The posted callback runs on the main thread after 2000 ms, ending the window for a
            // second press.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }

    /**
     * Shared by both menus, onCreate and the permission result, so every fragment switch goes
     * through this one container.
     */
    fun switchFragment(fragment: Fragment, tag: String) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // replace removes whatever fragment the container holds, and the tag is what later
        // findFragmentByTag lookups use to find the new one.
        transaction.replace(R.id.frameLayout, fragment, tag)
        // commit is applied asynchronously and throws if called after the activity's state has
        // been saved.
        transaction.commit()
    }

    // The event lists start details from this activity; their tabs await the result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each safe call stops the chain when My Events is not shown, in which case nothing is
        // forwarded.
        supportFragmentManager.findFragmentByTag("MY_EVENTS_FRAGMENT")?.childFragmentManager?.fragments
            ?.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    /**
     * Mirrors the drawer's fragment cases, but does not touch the bottom bar's own checks, since
     * the bar marks the tapped item itself.
     */
    private val bottomNavListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.nav_home -> {
                    switchFragment(HomeFragment(), "HOME_FRAGMENT")
                    navDrawer.menu.findItem(R.id.nav_home).setChecked(true)
                    navDrawer.menu.findItem(R.id.nav_home).setChecked(true)
                    navDrawer.menu.findItem(R.id.nav_my_events).setChecked(false)
                    navDrawer.menu.findItem(R.id.nav_wallet).setChecked(false)
                }
                R.id.nav_profile -> {
                    switchFragment(ProfileFragment(), "PROFILE_FRAGMENT")
                    // Profile has no drawer entry, so all three main drawer items are unchecked.
                    navDrawer.menu.findItem(R.id.nav_home).setChecked(false)
                    navDrawer.menu.findItem(R.id.nav_my_events).setChecked(false)
                    navDrawer.menu.findItem(R.id.nav_wallet).setChecked(false)
                }
                R.id.nav_my_events -> {
                    switchFragment(MyEventsFragment(), "MY_EVENTS_FRAGMENT")
                    navDrawer.menu.findItem(R.id.nav_my_events).setChecked(true)
                    navDrawer.menu.findItem(R.id.nav_home).setChecked(false)
                    navDrawer.menu.findItem(R.id.nav_my_events).setChecked(true)
                    navDrawer.menu.findItem(R.id.nav_wallet).setChecked(false)
                }
                R.id.nav_wallet -> {
                    switchFragment(WalletFragment(), "WALLET_FRAGMENT")
                    navDrawer.menu.findItem(R.id.nav_wallet).setChecked(true)
                    navDrawer.menu.findItem(R.id.nav_home).setChecked(false)
                    navDrawer.menu.findItem(R.id.nav_my_events).setChecked(false)
                    navDrawer.menu.findItem(R.id.nav_wallet).setChecked(true)
                }
            }
            // Returning true lets the bar show the tapped item as selected.
            return true
        }
    }

    fun logout() {
        // Putting null for a key removes it from the preferences, so the token, user id and phone
        // are cleared once apply runs.
        prefs.putString("access_token", null)
        prefs.putString("user_id", null)
        prefs.putString("Phone", null)
        prefs.apply()
        val intent = Intent(context, LoginActivity::class.java)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so Back from the login screen does
        // not return to it.
        finish()
    }

    // Stores the device's last known location (of an enabled provider) as the "latitude"/"longitude" strings the event screens read; true once stored
    fun storeLocation(): Boolean {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Either permission counts: with only coarse granted, none finds a grant and the code goes
        // on to read the location.
        if (permissions.none { ActivityCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            // Asks for both permissions under request code 1; onRequestPermissionsResult does not
            // check that code.
            ActivityCompat.requestPermissions(this, permissions, 1)
            return false
        }
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Checks the enabled providers in order and keeps the first non-null last known fix; with
        // no fix at all it returns false and leaves any older stored values unchanged.
        val location = locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.firstOrNull() ?: return false
        // Stored as decimal strings, for example 12.5 becomes "12.5", with both keys written by a
        // single apply.
        prefs.putString("latitude", location.latitude.toString()).putString("longitude", location.longitude.toString()).apply()
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Home, when shown, loads again with the location stored after the grant
        if (grantResults.contains(PackageManager.PERMISSION_GRANTED) && storeLocation() && supportFragmentManager.findFragmentByTag("HOME_FRAGMENT") != null)
            switchFragment(HomeFragment(), "HOME_FRAGMENT")
    }

    /**
     * Checks connectivity only from the device's state and makes no network request.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From Android M, only an active network that has cellular or Wi-Fi transport counts as
        // online.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network: Network? = connectivityManager.activeNetwork
            if (network != null) {
                val networkCapabilities: NetworkCapabilities =
                    connectivityManager.getNetworkCapabilities(network) ?: return false
                // For example, an active network that offers only Ethernet transport fails both
                // checks and falls through to false.
                if (networkCapabilities.hasTransport(TRANSPORT_CELLULAR) ||
                    networkCapabilities.hasTransport(TRANSPORT_WIFI)
                ) {
                    return true
                }
            } else {
                return false
            }
        } else {
            val networkInfo: NetworkInfo = connectivityManager.activeNetworkInfo ?: return false
            // On older versions a network that is still connecting already counts as online.
            if (networkInfo.isConnectedOrConnecting) {
                return true
            }
        }
        return false
    }

    /**
     * Either enqueues the profile request or shows a sheet whose only button retries this same
     * method, so each failed retry shows a new sheet.
     */
    fun getProfileDetails() {
        if (isOnline(context)) {
            // The request runs in the background, and its callback is given this activity.
            apiInterface.getProfile(Token).enqueue(DrawerActivityGetProfileDetailsCallback(this))
        } else {
            val mBottomSheetDialog: BottomSheetMaterialDialog =
                BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getString(R.string.oh_no))
                    .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                    .setCancelable(false)
                    .setPositiveButton(
                        getString(R.string.retry),
                        object : AbstractDialog.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                                dialogInterface.dismiss()
                                // Dismisses first, then checks the connection again by calling
                                // this method anew.
                                getProfileDetails()
                            }
                        })
                    .build()
            // Show Dialog
            mBottomSheetDialog.show()
        }
    }
}
