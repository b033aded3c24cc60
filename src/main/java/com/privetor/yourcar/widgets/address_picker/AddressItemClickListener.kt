/*
 * Handles item clicks in a three-level province, city and district address selector. Picking a
 * province or city stores its name and id in the shared Ref holders, which anything else holding
 * the same refs can read. It then asks AddressPicker to load the next level into addressPicker.
 * Picking a district finishes the flow: it reports the joined name and the three ids through
 * callback, then dismisses the popup.
 */
package com.privetor.yourcar.widgets.address_picker

import android.widget.PopupWindow
import app.base.ui.IBaseView as BaseView
import com.privetor.yourcar.widgets.address_picker.address_selector.AddressSelector
import com.privetor.yourcar.widgets.address_picker.address_selector.CityInterface
import com.privetor.yourcar.widgets.address_picker.address_selector.OnItemClickListener
import kotlin.jvm.internal.Ref

class AddressItemClickListener(
    private val provName: Ref.ObjectRef<String?>,
    private val provId: Ref.ObjectRef<String?>,
    private val mView: BaseView,
    private val addressPicker: AddressSelector,
    private val cityName: Ref.ObjectRef<String?>,
    private val cityId: Ref.ObjectRef<String?>,
    private val callback: AddressPicker.OnAddressPickResultCallback,
    private val popupWindow: PopupWindow): OnItemClickListener {

    /**
     * position is the selector level: 0 is province, 1 is city and 2 is district, and any other
     * value does nothing. city must be an AddressBean, otherwise the cast throws.
     */
    override fun itemClick(selector: AddressSelector?, city: CityInterface?, position: Int) {
        when (position) {
            0 -> {
                // 省
                provName.element = (city as AddressBean).name.toString()
                provId.element = city.id.toString()
                AddressPicker.getCityData(provId.element, mView, addressPicker)
            }
            1 -> {
                // 市
                cityName.element = (city as AddressBean).name.toString()
                cityId.element = city.id.toString()
                AddressPicker.getDistData(cityId.element, mView, addressPicker)
            }
            2 -> {
                // 区
                val distName = (city as AddressBean).name.toString()
                val distId = city.id.toString()
                // For a municipality the province name is blanked before joining, so names P, C
                // and D give "CD" instead of "PCD". The ref keeps the blank value afterwards.
                if (AddressPicker.isMunicipality) {
                    // 直辖市的省名给空
                    provName.element = ""
                }
                callback.onResult(
                    provName.element + cityName.element + distName,
                    provId.element,
                    cityId.element,
                    distId
                )
                popupWindow.dismiss()
            }
        }
    }
}
