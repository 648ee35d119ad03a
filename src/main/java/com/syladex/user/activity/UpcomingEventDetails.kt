/*
 * Shows one upcoming event, chosen by the EventId extra, and lets the user open driving directions
 * or cancel the event. onCreate must set up the Retrofit interface, the bearer token and the saved
 * coordinates before it calls getEventDetails, because the request reads all of them. The details
 * response goes to UpcomingEventDetailsGetEventDetailsCallback, and cancel clicks go to
 * UpcomingEventDetailsCancelClickListener. cancelEvent sends the cancel request; on success it
 * hides both buttons and closes with result code 1 once the user confirms. Network and server
 * failures show a dialog that can't be dismissed, and its retry button repeats the same request.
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
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.syladex.user.R
import com.syladex.user.response.CancelEventResponse
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import com.syladex.user.slider.SliderAdapterExample
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import com.smarteist.autoimageslider.SliderView

import kotlinx.android.synthetic.main.activity_upcoming_event_details.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpcomingEventDetails : AppCompatActivity() {
    lateinit var context: Context
    internal lateinit var retrofitClient: RetrofitClient
    private lateinit var apiInterface: ApiInterface
    private lateinit var prefs: SharedPreferences
    /**
     * The preferences file with this name holds access_token, latitude and longitude.
     */
    var prefsName = "token"
    lateinit var Token: String
    internal lateinit var imageSwitcher: SliderView
    internal lateinit var slideAdapter: SliderAdapterExample
    var id: String? = null
    var verification_code: String? = null
    /**
     * The text "0.0" means "no location". The directions button refuses only when both current
     * coordinates equal it.
     */
    var currLatitude: String? = "0.0"
    var currLongitude: String? = "0.0"
    /**
     * The destination coordinates also start at "0.0" and go straight into the maps link; they are
     * never checked against that value.
     */
    var destLatitude: String? = "0.0"
    var destLongitude: String? = "0.0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upcoming_event_details)
        context = this
        retrofitClient = RetrofitClient()
        slideAdapter = SliderAdapterExample(context)
        // If either extra is missing the field stays null, and the later id.toString() sends the
        // text "null" to the server.
        id = intent.getStringExtra("EventId")
        verification_code = intent.getStringExtra("VerificationCode")
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_back)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        apiInterface = retrofitClient.getRetrfitInstance(retrofitClient.MASTER_URL)
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // A missing access_token gives null, and toString turns it into "null", so the header
        // becomes "Bearer null" instead of failing here.
        Token = prefs.getString("access_token", null).toString()
        Token = "Bearer $Token"
        currLatitude = prefs.getString("latitude", "0.0")
        currLongitude = prefs.getString("longitude", "0.0")
        imageSwitcher = findViewById<SliderView>(R.id.imageSwitcher)
        getEventDetails()

        btnDirections.setOnClickListener {
            // Kotlin's equals on a nullable String returns false for null, so a null coordinate
            // still builds a link. For example, a saved 12.9 and 77.5 give saddr=12.9,77.5.
            if (currLatitude.equals("0.0") && currLongitude.equals("0.0")) {
                Toast.makeText(context, getString(R.string.no_direction), Toast.LENGTH_SHORT).show()
            } else {
                val uri =
                    "http://maps.google.com/maps?saddr=" + currLatitude + "," + currLongitude + "&daddr=" + destLatitude +
                            "," + destLongitude
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(uri)
                )
                startActivity(intent)
            }
        }
        // The listener gets this activity so that its click can reach cancelEvent.
        btnCancel.setOnClickListener(UpcomingEventDetailsCancelClickListener(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the back button; super still runs afterwards and
        // supplies the return value.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    /**
     * Connectivity is checked before each attempt, so every retry from the dialog checks the
     * network again. The progress bar is shown only when a request is really sent.
     */
    internal fun getEventDetails() {
        if (isOnline(context)) {
            DetailWp10progressBar.showProgressBar()
            apiInterface.getEventDetails(
                Token, id.toString(), currLatitude.toString(),
                currLongitude.toString()
            )
                .enqueue(UpcomingEventDetailsGetEventDetailsCallback(this))
        } else {
            // Hiding the bar here clears a bar that may still be showing from an earlier attempt.
            DetailWp10progressBar.hideProgressBar()
            BottomSheetMaterialDialog.Builder(this)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.retry)
                ) { dialogInterface, i ->
                    dialogInterface.dismiss()
                    getEventDetails()
                }.build().show()
        }
    }

    /**
     * On API 23 and above, only Wi-Fi or cellular transports count as online, so an active network
     * with any other transport returns false. Older versions accept a network that is connected or
     * still connecting.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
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

    /**
     * Unlike getEventDetails, this method sends the request without checking connectivity first,
     * so an offline device reaches onFailure and gets its retry dialog.
     */
    fun cancelEvent() {

        Detailwp7progressBar.showProgressBar()
        apiInterface.CancelEvent(Token, id.toString()).enqueue(object :
            Callback<CancelEventResponse> {
            override fun onFailure(call: Call<CancelEventResponse>, t: Throwable) {
                // Returning early when the activity is finishing keeps a late response from
                // building a dialog on a closing screen.
                if (isFinishing) return
                Detailwp7progressBar.hideProgressBar()
                BottomSheetMaterialDialog.Builder(this@UpcomingEventDetails)
                    .setTitle(getString(R.string.oh_no))
                    .setMessage(getString(R.string.something_went_wrong))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.retry)) { dialogInterface, i ->
                        dialogInterface.dismiss()
                        cancelEvent()
                    }
                    .build().show()
            }

            override fun onResponse(
                call: Call<CancelEventResponse>,
                response: Response<CancelEventResponse>
            ) {
                if (isFinishing) return
                val cancelEventResponse = response.body()
                // The body is read only for HTTP 200. A 200 whose errors flag is true still shows
                // the retry dialog.
                if (response.code() == 200) {
                    val error = cancelEventResponse!!.errors
                    val message = cancelEventResponse.message
                    val data = cancelEventResponse.data
                    if (error) {
                        Detailwp7progressBar.hideProgressBar()
                        BottomSheetMaterialDialog.Builder(this@UpcomingEventDetails)
                            .setTitle(getString(R.string.oh_no))
                            .setMessage(getString(R.string.something_went_wrong))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.retry)) { dialogInterface, i ->
                                dialogInterface.dismiss()
                                cancelEvent()
                            }
                            .build().show()
                    } else {
                        Detailwp7progressBar.hideProgressBar()
                        // Both buttons are hidden before the dialog appears, so a cancelled event
                        // can't be cancelled again or routed to.
                        btnDirections.visibility = View.GONE
                        btnCancel.visibility = View.GONE
                        BottomSheetMaterialDialog.Builder(this@UpcomingEventDetails)
                            .setTitle(getString(R.string.successful))
                            .setMessage(getString(R.string.event_cancelled))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok)) { dialogInterface, i ->
                                dialogInterface.dismiss()
                                // A caller that started this screen for a result receives code 1
                                // only after a successful cancel. Leaving by back gives the
                                // default RESULT_CANCELED.
                                setResult(1)
                                finish()
                            }
                            .build().show()
                    }
                } else {
                    // Any other status, such as 401 or 500, shows the same generic retry dialog
                    // without reading the body.
                    Detailwp7progressBar.hideProgressBar()
                    BottomSheetMaterialDialog.Builder(this@UpcomingEventDetails)
                        .setTitle(getString(R.string.oh_no))
                        .setMessage(getString(R.string.something_went_wrong))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.retry)) { dialogInterface, i ->
                            dialogInterface.dismiss()
                            cancelEvent()
                        }
                        .build().show()
                }
            }
        })
    }

}
