package com.privetor.yourcar.widgets.address_picker

import app.base.ui.IBaseView as BaseView
import com.privetor.yourcar.widgets.address_picker.address_selector.AddressSelector
import kotlin.jvm.internal.Ref

/**
 * The ids are shared refs written by the item click listener, so switching tabs reloads with the
 * latest picks.
 */
class AddressTabSelectedListener(
    private val mView: BaseView,
    private val addressPicker: AddressSelector,
    private val provId: Ref.ObjectRef<String?>,
    private val cityId: Ref.ObjectRef<String?>): AddressSelector.OnTabSelectedListener {
    /**
     * Abstract method, Overlays when a Tab is selected
     * @param tab        Checked Tab
     */
    override fun onTabSelected(selector: AddressSelector?, tab: AddressSelector.Tab?) {
        when (tab?.index) {
            0 -> // 省
                AddressPicker.getProvinceData(mView, addressPicker)
            1 -> // 市
                AddressPicker.getCityData(provId.element, mView, addressPicker)
            2 -> // 区
                AddressPicker.getDistData(cityId.element, mView, addressPicker)
        }
    }

    /**
     * Abstract method, Covered when a Tab is reselected
     * @param tab        Reselected Tab
     */
    override fun onTabReselected(selector: AddressSelector?, tab: AddressSelector.Tab?) {

    }
}
