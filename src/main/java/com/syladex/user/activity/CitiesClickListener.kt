/*
 * Shows the city names held at click time in a list dialog. CitiesItemClickListener receives the
 * same array, so tapped indexes line up with the displayed names.
 */
package com.syladex.user.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.syladex.user.R

class CitiesClickListener(val activity: FilterActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        val cityNames = activity.citynameList.toTypedArray()

        val builder = AlertDialog.Builder(activity.context)
        builder.setTitle(activity.getString(R.string.list_of_cities))
        builder.setItems(cityNames, CitiesItemClickListener(this, cityNames))
        builder.show()
    }
}
