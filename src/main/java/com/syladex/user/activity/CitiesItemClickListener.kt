/*
 * Applies a tap in a city dialog to the owner's activity: it stores the chosen city's name, shows
 * it, saves its id as a string, then closes the dialog.
 */
package com.syladex.user.activity

import android.content.DialogInterface

import androidx.appcompat.widget.AppCompatEditText

import com.syladex.user.R

class CitiesItemClickListener(
    private val owner: CitiesClickListener,
    private val names: Array<String>
) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {

        owner.activity.setSelectedCity(
            owner.activity.citiesItemList[i].name)
        owner.activity.findViewById<AppCompatEditText>(R.id.txtSelectedCity)
            .setText(owner.activity.getSelectedCity())

        // The name and the id both come from the same citiesItemList entry at index i.
        owner.activity.setSelectedCityId(
            owner.activity.citiesItemList[i].id.toString())
        di.dismiss()
    }
}
