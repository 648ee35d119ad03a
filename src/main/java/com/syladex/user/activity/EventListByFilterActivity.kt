/*
 * Shows a two-column grid of events filtered by city, category or both, loaded from a remote API.
 * onCreate reads a stored access token into a bearer header, builds the API client and uses the
 * "cityName" extra to pick the tagline before the first fetch. getFilterData checks connectivity
 * first. When online it calls makeFilterAPICall, which clears the list, shows the progress bar and
 * enqueues the request with a callback that receives this activity. When offline it shows a retry
 * panel and a bottom-sheet dialog, and both the retry button and the dialog loop back into
 * getFilterData.
 */
package com.syladex.user.activity

import android.annotation.TargetApi
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.syladex.user.R
import com.syladex.user.adapter.FilterAdapter
import com.syladex.user.response.FilterResponse
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import com.syladex.user.setter_getter.FilterSetterGetter
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

import kotlinx.android.synthetic.main.activity_event_list_by_filter.*

import retrofit2.Call

class EventListByFilterActivity : AppCompatActivity() {

    /**
     * Name of the SharedPreferences file that holds the "access_token" entry read in onCreate.
     */
    var prefsName = "token"
    lateinit var Token: String

    private lateinit var apiInterface: ApiInterface
    private lateinit var callEvent: Call<FilterResponse>
    private lateinit var context: Context
    internal lateinit var retrofitClient: RetrofitClient
    internal lateinit var eventFilterAdapter: FilterAdapter
    /**
     * The adapter is built over this same list object, so whatever is added to or cleared from it
     * is what the grid shows once the adapter is notified.
     */
    internal lateinit var eventList: ArrayList<FilterSetterGetter>

    private lateinit var prefs: SharedPreferences
    private lateinit var SelectedName: String
    private lateinit var SelectedCityId: String
    private lateinit var SelectedCategoryId: String


    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_list_by_filter)

        context = this

        this.toolbar.setNavigationIcon(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_back
            )
        )




        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        eventList = ArrayList()
        retrofitClient = RetrofitClient()
        eventFilterAdapter = FilterAdapter(context, eventList)

        val mLayoutManagerForEvent = GridLayoutManager(context, 2)
        recyclerViewFilterAct.setLayoutManager(mLayoutManagerForEvent)

        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE)

        // The stored token is prefixed with "Bearer " and reused as-is for every filter request
        // from this screen.
        Token = prefs.getString("access_token", null).toString()
        Token = "Bearer " + Token

        val retrofitClient = RetrofitClient()
        apiInterface =
            retrofitClient.getRetrfitInstance(retrofitClient.MASTER_URL)

        // the "cityName" extra carries the filter mode: City, Category or Both
        SelectedName = intent.getStringExtra("cityName")!!
        // The three branches differ only in the tagline text. Any other value sets no ids, no
        // adapter and starts no fetch.
        if (SelectedName.contentEquals("City")) {
            SelectedCityId = intent.getStringExtra("cityId").toString()
            SelectedCategoryId = intent.getStringExtra("categoryId").toString()
            lblFilterTagline.text = getString(R.string.filter_based_on_city)
            recyclerViewFilterAct.adapter = eventFilterAdapter

            getFilterData()

        } else if (SelectedName.contentEquals("Category")) {
            SelectedCityId = intent.getStringExtra("cityId").toString()
            SelectedCategoryId = intent.getStringExtra("categoryId").toString()
            lblFilterTagline.text = getString(R.string.filter_based_on_category)
            recyclerViewFilterAct.adapter = eventFilterAdapter

            getFilterData()

        } else if (SelectedName.contentEquals("Both")) {
            SelectedCityId = intent.getStringExtra("cityId").toString()
            SelectedCategoryId = intent.getStringExtra("categoryId").toString()
            lblFilterTagline.text = getString(R.string.filter_based_on_both)
            recyclerViewFilterAct.adapter = eventFilterAdapter

            getFilterData()

        }



        // The retry button goes through getFilterData rather than straight to the API call, so
        // connectivity is checked again on each press.
        btnRetryFilterAct.setOnClickListener {
            getFilterData()
        }

    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun disableAutofill() {
        window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
    }

    /**
     * On API 23 and later this returns true only when the active network reports Wi-Fi or cellular
     * transport. Other transports, or a missing network or capabilities object, fall through to
     * false. Older versions use the connected-or-connecting state of the active network info.
     */
    fun isOnline(context: Context): Boolean{
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.run {
                this.activeNetwork?.run {
                    connectivityManager.getNetworkCapabilities(this)?.run{
                        return hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || hasTransport(
                            NetworkCapabilities.TRANSPORT_CELLULAR
                        )
                    }
                }
            }
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnectedOrConnecting
        }
        return false
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow is routed to onBackPressed, which here just finishes the
        // activity.
        if(item.itemId== android.R.id.home)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }
    override fun onBackPressed() {
        finish()

    }

    fun getFilterData(){

        if (isOnline(context)){
            makeFilterAPICall(SelectedCityId,SelectedCategoryId)
        }
        else{
            // Offline state: the retry panel becomes visible while the progress bar and the grid
            // are hidden.
            linearFilterAct.visibility =View.VISIBLE
            FilterActWp10progressBar.visibility =View.INVISIBLE
            recyclerViewFilterAct.visibility =View.INVISIBLE
            FilterActWp10progressBar.hideProgressBar()
            // The dialog cannot be cancelled, so the only way out is Retry. That button re-runs
            // the connectivity check before dismissing, and if the device is still offline, a new
            // dialog is shown.
            val mDialog = BottomSheetMaterialDialog.Builder(this)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.retry)
                ) { di: DialogInterface, _: Int ->
                    getFilterData()
                    di.dismiss()
                }
                .build()
            mDialog.show()
        }
    }

    fun makeFilterAPICall(CityId: String,CategoryId: String) {

        // Emptying the shared list before the request keeps results from an earlier call from
        // mixing with the new ones. The panel is hidden and the progress bar is shown until the
        // callback responds.
        eventList.clear()
        linearFilterAct.visibility =View.GONE
        FilterActWp10progressBar.visibility =View.VISIBLE
        recyclerViewFilterAct.visibility =View.INVISIBLE
        FilterActWp10progressBar.showProgressBar()

        // The call is stored in a field and run asynchronously. The activity is handed to the
        // callback so the response can update this screen's views and list.
        callEvent = apiInterface.Filter(Token,CityId,CategoryId)
        callEvent.enqueue(
            EventListByFilterActivityMakeFilterAPICallback(this)
        )
    }
}
