package com.syladex.user.fragments

import com.shreyaspatil.MaterialDialog.AbstractDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal class HomeFragmentGetBannersOnResponseMBottomSheetDialogClosure1x2(val callback: HomeFragmentGetBannersClosure) : AbstractDialog.OnClickListener{
    override fun onClick(di: DialogInterface?, which: Int) {
        di!!.dismiss()
        callback.fragment.getBanners()
    }
}
