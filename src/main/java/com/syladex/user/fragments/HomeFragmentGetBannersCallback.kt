/*
 * Loads the home screen's banners into the slider and then moves on to the events request. On a
 * 200 reply the slider is cleared, and each banner is stored in the fragment's bannerDataList and
 * added as a slide, with its image path prefixed by MASTER_URL. Events are requested only if the
 * device is online at that point. Otherwise, and on any non-200 reply or uncanceled failure, the
 * list is hidden, the linearLayout is shown and a non-cancelable retry dialog appears. The three
 * retry listeners each dismiss the dialog and call getBanners again.
 */
package com.syladex.user.fragments

import android.view.View
import com.syladex.user.R
import com.syladex.user.response.BannerResponse
import com.syladex.user.setter_getter.BannerDataSetterGetter
import com.syladex.user.slider.SliderItem
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragmentGetBannersCallback internal constructor(internal val homeFragment: HomeFragment) : Callback<BannerResponse> {

    override fun onResponse(call: Call<BannerResponse>, response: Response<BannerResponse>) {

        val bannerResponse = response.body()

        // Only a 200 code counts as success here; the body is then assumed non-null, and a null
        // one throws.
        if (response.code() == 200) {

            val result = bannerResponse!!.errors
            val message = bannerResponse.message
            val responseList = bannerResponse.data


            // The slider is emptied before refilling, so a reload replaces the slides instead of
            // stacking them.
            homeFragment.slideAdapter.clearItems()
            for (service in responseList) {
                val banner_id = service.id
                val image = homeFragment.retrofitClient.MASTER_URL + service.image
                val description = service.description
                val status = service.status


                val bannerDataSetterGetter = BannerDataSetterGetter(banner_id, image, description, status)
                homeFragment.bannerDataList.add(bannerDataSetterGetter)
                homeFragment.slideAdapter.addItem(SliderItem("", image))
            }

            // Events load only after banners succeed here, and the connection is checked again at
            // this point instead of being assumed.
            if (homeFragment.isOnline(homeFragment.cont))
                homeFragment.getEvents()
            else {
                homeFragment.linearLayout.visibility = View.VISIBLE
                homeFragment.progressBar.visibility = View.INVISIBLE
                homeFragment.recyclerView.visibility = View.INVISIBLE
                homeFragment.progressBar.hideProgressBar()
                // activity!! throws if the fragment is no longer attached when the reply arrives.
                BottomSheetMaterialDialog.Builder(homeFragment.activity!!)
                        .setTitle(homeFragment.getString(R.string.oh_no), )
                        .setMessage(homeFragment.getString(R.string.something_went_wrong), )
                        .setCancelable(false)
                        .setPositiveButton(homeFragment.getString(R.string.retry), HomeFragmentGetBannersOnResponseOfflineRetryListener(this))

                        .build().show()
            }

        } else {
            homeFragment.linearLayout.visibility = View.VISIBLE
            homeFragment.progressBar.visibility = View.INVISIBLE
            homeFragment.recyclerView.visibility = View.INVISIBLE
            homeFragment.progressBar.hideProgressBar()
            BottomSheetMaterialDialog.Builder(homeFragment.activity!!)
                    .setTitle(homeFragment.getString(R.string.oh_no), )
                    .setMessage(homeFragment.getString(R.string.something_went_wrong), )
                    .setCancelable(false)
                    .setPositiveButton(homeFragment.getString(R.string.retry), HomeFragmentGetBannersOnResponseFailureRetryListener(this))

                    .build().show()
        }
    }

    override fun onFailure(call: Call<BannerResponse>, t: Throwable) {
        // A canceled call is ignored, so cancelling the request does not bring up an error dialog.
        if (!call.isCanceled) {
            homeFragment.linearLayout.visibility = View.VISIBLE
            homeFragment.progressBar.visibility = View.INVISIBLE
            homeFragment.recyclerView.visibility = View.INVISIBLE
            homeFragment.progressBar.hideProgressBar()
            BottomSheetMaterialDialog.Builder(homeFragment.activity!!)
                    .setTitle(homeFragment.getString(R.string.oh_no), )
                    .setMessage(homeFragment.getString(R.string.something_went_wrong), )
                    .setCancelable(false)
                    .setPositiveButton(homeFragment.getString(R.string.retry), HomeFragmentGetBannersOnFailureRetryListener(this))

                    .build().show()
        }
    }
}
