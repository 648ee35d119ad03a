/*
 * Shows the details of one completed event. onCreate reads the event id and manager details from
 * the launching intent, and reads the access token and stored coordinates from the "token"
 * preferences. It then sets up the toolbar and ends by calling getEventDetails. That method checks
 * connectivity with isOnline. When online, it shows a progress bar and sends an asynchronous
 * request whose response goes to CompletedEventDetailsGetEventDetailsCallback. When offline, it
 * shows a retry dialog. apiInterface, Token and the coordinates must be assigned before
 * getEventDetails runs, because the request reads them.
 */
package com.syladex.user.activity

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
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

class CompletedEventDetails : AppCompatActivity() {
    var verification_code: String? = null
    var id: String? = null

    lateinit var context: Context
    private lateinit var apiInterface: ApiInterface
    internal lateinit var retrofitClient: RetrofitClient
    /**
     * Coordinates are kept as text, because they are sent to the API unchanged as string
     * parameters.
     */
    var currLatitude :String? = "0.0"
    var currLongitude :String? = "0.0"
    lateinit var Token: String
    private lateinit var prefs: SharedPreferences
    var prefsName: String = "token"
    var ManagerPhone: String = ""
    var ManagerFirstName: String = ""
    var ManagerLastName: String = ""

   internal lateinit var imageSwitcher: SliderView
   
    internal lateinit var slideAdapter: SliderAdapterExample

     
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_completed_event_details)

        context = this
        retrofitClient = RetrofitClient()
        slideAdapter = SliderAdapterExample(context)

        id = intent.getStringExtra("EventId")
        // The non-null assertions throw if the launching intent lacks any of these three extras,
        // so callers must always supply them.
        ManagerPhone = intent.getStringExtra("ManagerPhone")!!
        ManagerFirstName = intent.getStringExtra("ManagerFirstName")!!
        ManagerLastName = intent.getStringExtra("ManagerLastName")!!

        var toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_back))

        setSupportActionBar(findViewById(R.id.toolbar))
        // The assertion holds because setSupportActionBar has just installed a toolbar as the
        // action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        apiInterface = retrofitClient.getRetrfitInstance(retrofitClient.MASTER_URL)
        prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        Token = prefs.getString("access_token", null).toString()
        // Requests send the header in the form "Bearer <token>", so the prefix is added once here
        // rather than at each call.
        Token = "Bearer $Token"

        // If no location was saved, both values fall back to "0.0".
        currLatitude = prefs.getString("latitude", "0.0")

        currLongitude = prefs.getString("longitude", "0.0")

       
        imageSwitcher = findViewById(R.id.imageSwitcher)


        getEventDetails()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow arrives as android.R.id.home and is treated as a back press; the
        // superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {

        super.onBackPressed()

    }


    /**
     * The result is handled asynchronously. The callback receives this activity, and the progress
     * bar shown here stays visible until that callback acts on it.
     */
    fun getEventDetails(){
        if (isOnline(this)) {
            findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).showProgressBar()
            apiInterface.getEventDetails(Token ,id.toString(),currLatitude.toString(),currLongitude.toString()).enqueue(CompletedEventDetailsGetEventDetailsCallback(this))
        } else {
            findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()
            val builder = BottomSheetMaterialDialog.Builder(this)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.retry)) { dialogInterface, which ->
                    dialogInterface.dismiss()
                    // Retrying re-runs the connectivity check. While the device stays offline,
                    // each press shows the dialog again. The dialog cannot be cancelled, so retry
                    // is the only way out.
                    getEventDetails()
                }
                .build()
            // Show Dialog
            builder.show()
        }
    }
    // Checks whether the device has a Wi-Fi or cellular connection
    fun isOnline(context: Context): Boolean {
        val connectivityManager : ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing active network or missing capabilities both count as offline.
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                // Any transport other than cellular or Wi-Fi, such as Ethernet, is reported as
                // offline here.
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                else -> false
            }
        }else {
            // Before API 23 the older NetworkInfo check is used. isConnectedOrConnecting also
            // counts a connection that is still being set up as online.
            val network = connectivityManager.activeNetworkInfo
            return network!= null && network.isConnectedOrConnecting
        }

    }

}
