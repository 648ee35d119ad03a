/*
 * Builds the home screen: an auto-cycling banner slider above a two-column event grid, both filled
 * from network calls. onCreateView wires the views and adapters, reads the bearer token and saved
 * coordinates from the "token" preferences, then calls getBanners. getBanners checks connectivity
 * first. When online it clears both lists, shows the progress bar and enqueues the banner request
 * with a callback object that receives this fragment; when offline it shows the retry panel and a
 * blocking dialog. getEvents sends the token and coordinates, and onDestroyView cancels whichever
 * requests are still held.
 */
package com.syladex.user.fragments

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syladex.user.R
import com.syladex.user.adapter.HomeEventsAdapter
import com.syladex.user.response.BannerResponse
import com.syladex.user.response.EventsResponse
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import com.syladex.user.setter_getter.BannerDataSetterGetter
import com.syladex.user.setter_getter.HomeEventsSetterGetter
import com.syladex.user.slider.SliderAdapterExample
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import com.smarteist.autoimageslider.IndicatorAnimations
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView

import ir.alirezabdn.wp7progress.WP10ProgressBar

import java.util.Timer

import retrofit2.Call

class HomeFragment : Fragment() {
    /**
     * Holds the full Authorization value, "Bearer " followed by the stored access token, set in
     * onCreateView and sent with both requests.
     */
    lateinit var Token: String
    var prefsName: String = "token"
    internal lateinit var cont: Context
    /**
     * Coordinates stay as strings and are overwritten from preferences in onCreateView, falling
     * back to "0.0" when a key is missing.
     */
    var currLatitude: String? = "0.0"
    var currLongitude: String? = "0.0"
    private lateinit var prefs: SharedPreferences
    private lateinit var apiInterface: ApiInterface
    private var timer: Timer? = null
    internal lateinit var retrofitClient: RetrofitClient
    internal lateinit var linearLayout: LinearLayout
    private lateinit var btnRetry: AppCompatButton
    lateinit var progressBar: WP10ProgressBar
    internal lateinit var recyclerView: RecyclerView
    private lateinit var imageSwitcher: SliderView
    internal lateinit var eventList: ArrayList<HomeEventsSetterGetter>
    internal lateinit var bannerDataList: ArrayList<BannerDataSetterGetter>
    internal lateinit var slideAdapter: SliderAdapterExample
    internal lateinit var eventAdapter: HomeEventsAdapter
    private lateinit var homeFragment: ConstraintLayout
    /**
     * Kept after enqueueing so onDestroyView can cancel a request that is still in flight when the
     * view goes away.
     */
    private var callEvent: Call<EventsResponse>? = null
    private var callBanner: Call<BannerResponse>? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        eventList = ArrayList()
        bannerDataList = ArrayList()
        retrofitClient = RetrofitClient()
        timer = Timer()
        cont = inflater.context
        slideAdapter = SliderAdapterExample(cont)
        eventAdapter = HomeEventsAdapter(cont, eventList)

        val view: View = inflater.inflate(R.layout.fragment_home, container, false)
        linearLayout = view.findViewById(R.id.linearHome)
        btnRetry = view.findViewById(R.id.btnRetry)
        progressBar = view.findViewById(R.id.EventsWp10progressBar)
        recyclerView = view.findViewById(R.id.recyclerView)
        imageSwitcher = view.findViewById(R.id.imageSwitcher)
        homeFragment = view.findViewById(R.id.homeFragment)
        imageSwitcher.setSliderAdapter(slideAdapter)
        imageSwitcher.setIndicatorAnimation(IndicatorAnimations.WORM)
        imageSwitcher.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
        imageSwitcher.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH)
        imageSwitcher.setIndicatorSelectedColor(Color.WHITE)
        imageSwitcher.setIndicatorUnselectedColor(Color.GRAY)
        imageSwitcher.scrollTimeInSec = 4 //set scroll delay in seconds
        imageSwitcher.startAutoCycle()

        // Two columns, scrolling vertically, not reversed.
        recyclerView.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        recyclerView.adapter = eventAdapter

        // The token, client and coordinates must be set before getBanners below, since it uses
        // Token and apiInterface, which are lateinit and would throw if read uninitialized.
        prefs = cont.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        Token = prefs.getString("access_token", null).toString()
        Token = "Bearer $Token"
        val client = RetrofitClient()
        apiInterface = client.getRetrfitInstance(client.MASTER_URL)
        currLatitude = prefs.getString("latitude", "0.0")
        currLongitude = prefs.getString("longitude", "0.0")

        getBanners()
        // Retry reruns the same connectivity check, so pressing it while still offline shows the
        // dialog again.
        btnRetry.setOnClickListener {
            getBanners()
        }


        return view
    }

    /**
     * Counts the device as online on API 23 and up only when the active network has a cellular or
     * Wi-Fi transport; any other transport, no active network or no capabilities returns false.
     * Older versions use the NetworkInfo check, where a connection still being set up already
     * counts as online.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork
            if (activeNetwork != null) {
                val capabilities =
                    connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
                return when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    else -> false
                }
            }
        } else {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting) {
                return true
            }
        }
        return false
    }

    fun getBanners() {
        if (isOnline(cont)) {
            // Both lists are emptied before the request, so a retry starts from nothing instead of
            // adding to earlier banners and events.
            bannerDataList.clear()
            eventList.clear()

            linearLayout.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            // INVISIBLE keeps the grid's space in the layout while loading, whereas the retry
            // panel is removed entirely with GONE.
            recyclerView.visibility = View.INVISIBLE
            progressBar.showProgressBar()


            callBanner = apiInterface.getBanner(Token)
            // The response is handled by a separate callback object that is given this fragment.
            callBanner!!.enqueue(HomeFragmentGetBannersCallback(this))

        } else {
            linearLayout.visibility = View.VISIBLE
            progressBar.visibility = View.INVISIBLE
            recyclerView.visibility = View.INVISIBLE
            progressBar.hideProgressBar()

            // The dialog cannot be dismissed by back or an outside tap; its only button dismisses
            // it and calls getBanners again, which repeats the online check.
            val dialog = BottomSheetMaterialDialog.Builder(activity!!)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.retry)
                ) { dialogInterface, which ->
                    dialogInterface.dismiss()
                    getBanners()
                }
                .build()

            // Show Dialog
            dialog.show()
        }
    }


    /**
     * Sends the token and the coordinate strings read in onCreateView, keeping the call so it can
     * be cancelled later.
     */
    fun getEvents() {
        callEvent = apiInterface.getEvents(Token, currLatitude.toString(), currLongitude.toString())
        callEvent!!.enqueue(HomeFragmentGetEventsCallback(this))
    }

    /**
     * Cancels the timer and any request made during this view's life, since the calls can outlive
     * the view; a null call means that request was never made.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
        if (callBanner != null)
            callBanner!!.cancel()

        if (callEvent != null)
            callEvent!!.cancel()
    }
}
