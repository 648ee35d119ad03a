/*
 * Screen that loads one event's details, shows them, and lets the user enroll in or cancel that
 * event. onCreate reads the event id from the intent and the token and coordinates from shared
 * preferences, then starts getEventDetails, whose callback fills the views and the public status
 * fields. The enroll button's listener reads enroll_status at click time to choose between
 * enrolling and cancelling. enrollEvent and cancelEvent send the requests, and their callbacks
 * update the same views. Callbacks and listeners reach the activity through its public fields, so
 * those fields are state shared across all of these classes.
 */
package com.syladex.user.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.syladex.user.R
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import com.syladex.user.slider.SliderAdapterExample
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import com.smarteist.autoimageslider.SliderView

import ir.alirezabdn.wp7progress.WP10ProgressBar
import ir.alirezabdn.wp7progress.WP7ProgressBar

class EventDetailsActivity : AppCompatActivity() {
    var id: String? = null
    var distance: String? = null
    /**
     * Set by the details callback; 0 makes the enroll button offer enrolment, any other value
     * offers cancelling.
     */
    var enroll_status: Int? = null
    var req_volunteer: Int? = null
    var alloted_slots: Int? = null
    var status: Int? = null
    /**
     * Filled from the details response's manager and read when the call button is pressed.
     */
    var managerPhone: String? = null
    private lateinit var prefs: SharedPreferences
    var prefsName: String = "token"
    private lateinit var apiInterface: ApiInterface
    /**
     * Defaults used until preferences supply stored coordinates; both are sent as strings with the
     * details request.
     */
    var currLatitude: String? = "0.0"
    var currLongitude: String? = "0.0"
    lateinit var Token: String
    internal lateinit var retrofitClient: RetrofitClient
    lateinit var context: Context
    internal lateinit var imageSwitcher: SliderView
    /**
     * Created in onCreate before the first details request, because the details callback clears
     * and refills it.
     */
    internal lateinit var slideAdapter: SliderAdapterExample

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)
        context = this
        retrofitClient = RetrofitClient()
        slideAdapter = SliderAdapterExample(context)
        id = intent.getStringExtra("EventId")
        distance = intent.getStringExtra("Distance")

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_back)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        apiInterface = retrofitClient.getRetrfitInstance(retrofitClient.MASTER_URL)
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        Token = prefs.getString("access_token", null).toString()
        // The header value is the stored token with a "Bearer " prefix, so a stored abc is sent as
        // "Bearer abc".
        Token = "Bearer $Token"
        currLatitude = prefs.getString("latitude", "0.0")
        currLongitude = prefs.getString("longitude", "0.0")

        imageSwitcher = findViewById<SliderView>(R.id.imageSwitcher)

        // Called only after the API, token, coordinates and slider view are set, since the request
        // and its callback use all of them.
        getEventDetails()

        findViewById<AppCompatButton>(R.id.btnEnrollNow).setOnClickListener(EventDetailsActivityEnrollOrCancelClickListener(this))
        findViewById<AppCompatButton>(R.id.btnCallManager).setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call,
            // and the number is read at click time from the latest details response.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$managerPhone"))
            startActivity(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On API 23 and later only an active Wi-Fi or cellular network counts as online; older
     * versions ask the legacy network info whether it is connected or connecting.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false
            val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false
            return when {
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                else -> false
            }
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo ?: return false
            return networkInfo.isConnectedOrConnecting
        }
    }

    internal fun getEventDetails() {
        // When offline, a non-cancellable sheet is shown whose retry button dismisses it and calls
        // this method again, so the check repeats until a connection is found.
        if (isOnline(context)) {
            findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).showProgressBar()
            apiInterface.getEventDetails(Token, id.toString(), currLatitude.toString(), currLongitude.toString())
                .enqueue(EventDetailsActivityGetEventDetailsCallback(this))
        } else {
            findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()
            BottomSheetMaterialDialog.Builder(this)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.retry)) { dialogInterface, i ->
                    dialogInterface.dismiss()
                    getEventDetails()
                }.build().show()
        }
    }

    fun enrollEvent() {
        findViewById<WP7ProgressBar>(R.id.Detailwp7progressBar).showProgressBar()
        // Disabled while the request is in flight to block a second enrolment; the enroll callback
        // enables it again on failure, on an error body and on success.
        findViewById<AppCompatButton>(R.id.btnEnrollNow).isEnabled = false
        apiInterface.eventEnroll(Token, id.toString()).enqueue(EventDetailsActivityEnrollEventCallback(this))
    }

    /**
     * Takes the id as a parameter so retry listeners can resend with the id captured when the
     * first cancel request was built; the enroll button stays enabled meanwhile.
     */
    fun cancelEvent(id: String?) {
        findViewById<WP7ProgressBar>(R.id.Detailwp7progressBar).showProgressBar()
        apiInterface.CancelEvent(Token, id.toString()).enqueue(EventDetailsActivityCancelEventCallback(this, id.toString()))
    }
}
