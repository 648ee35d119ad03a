/*
 * Shows the details of one event. It reads the event id and status from the launching intent, sets
 * up a toolbar with a back arrow, loads a bearer token and saved coordinates from shared
 * preferences, and then requests the event details. The request is sent only when a cellular or
 * Wi-Fi connection is found; otherwise a bottom sheet that cannot be dismissed offers a retry. The
 * response goes to AllEventDetailsGetEventDetailsCallback, which is given this activity. onCreate
 * must set apiInterface, Token and the coordinates before getEventDetails runs, because the
 * request reads all of them.
 */
package com.syladex.user.activity

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.syladex.user.R
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import com.syladex.user.slider.SliderAdapterExample
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import com.smarteist.autoimageslider.SliderView

import ir.alirezabdn.wp7progress.WP10ProgressBar

class AllEventDetails : AppCompatActivity() {
    var id: String?=null
    var status: String?=null
    private lateinit var prefs: SharedPreferences
    var prefsName : String="token"
    private lateinit var apiInterface: ApiInterface ;
    /**
     * These start at "0.0" and are replaced in onCreate by the stored values, which also fall back
     * to "0.0" when no coordinate has been saved.
     */
    var currLatitude : String? = "0.0"
    var currLongitude : String? = "0.0"
    /**
     * Holds "Bearer " followed by the stored access token, ready to pass as the authorization
     * value of the request.
     */
    lateinit var Token : String
    internal lateinit var retrofitClient: RetrofitClient
    lateinit var context : Context
    internal lateinit var imageSwitcher: SliderView
    internal lateinit var slideAdapter : SliderAdapterExample

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_event_details)
        context=this
        retrofitClient=RetrofitClient()
        slideAdapter= SliderAdapterExample(context)
        id=intent.getStringExtra("EventId")
        status=intent.getStringExtra("Event_Status")

        val tb = findViewById<Toolbar>(R.id.toolbar)
        tb.navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_back)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // Must be built before getEventDetails is called at the end of onCreate, since that call
        // uses it straight away.
        apiInterface = retrofitClient.getRetrfitInstance(retrofitClient.MASTER_URL);
        prefs=context.getSharedPreferences(prefsName,Context.MODE_PRIVATE)
        Token=prefs.getString("access_token",null).toString()
        Token="Bearer "+Token
        currLatitude=prefs.getString("latitude","0.0")
        currLongitude=prefs.getString("longitude","0.0")

        imageSwitcher = findViewById<SliderView>(R.id.imageSwitcher);

        getEventDetails()
    }
    /**
     * The toolbar's home arrow goes through onBackPressed, and the item is still passed on to the
     * superclass afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onBackPressed() {
        super.onBackPressed()

    }
    /**
     * On API 23 and above, this returns true only when the active network reports a cellular or
     * Wi-Fi transport, so any other transport counts as offline. Older versions accept any active
     * network that is connected or connecting.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network: Network =
                connectivityManager.activeNetwork ?: return false
            val activeNetwork =
                connectivityManager.getNetworkCapabilities(network) ?: return false
            return when {
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                else -> false
            }
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
                return true
            }
        }
        return false
    }

    internal fun getEventDetails() {
        if (isOnline(context)) {
            findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).showProgressBar()
            // enqueue runs the request asynchronously and hands the result to the callback, so
            // this method returns before any details arrive.
            apiInterface.getEventDetails(Token,id.toString(), currLatitude.toString(), currLongitude.toString()).enqueue(AllEventDetailsGetEventDetailsCallback(this))
        } else {
            // No request is started on this path, so the progress indicator is kept hidden.
            findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(this)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.retry)
                ) { di, i ->
                    di.dismiss()
                    // The retry runs the whole method again, so connectivity is checked anew and
                    // the dialog can appear again until a connection is found.
                    getEventDetails()
                }
                .build()
            mBottomSheetDialog.show()
        }
        val networkCheck = AllEventDetailsNetworkCheck
    }
}
