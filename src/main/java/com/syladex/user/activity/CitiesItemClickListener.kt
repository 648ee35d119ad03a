package com.syladex.user.activity

import android.content.DialogInterface

import androidx.appcompat.widget.AppCompatEditText

import com.syladex.user.R

class CitiesItemClickListener(
    private val owner: FilterActivityOnCreateClosure,
    private val names: Array<String>
) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {

        owner.activity.selectedCity =
            owner.activity.citiesItemList[i].name
        (owner.activity.findViewById(R.id.txtSelectedCity) as AppCompatEditText)
            .setText(owner.activity.selectedCity)

        owner.activity.selectedCityId =
            owner.activity.citiesItemList[i].id.toString()
        di.dismiss()
    }
}
