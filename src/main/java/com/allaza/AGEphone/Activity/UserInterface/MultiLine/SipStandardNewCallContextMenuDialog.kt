/*
 * Fills the new-call context menu with one unpark entry per park slot, using slot data from the
 * global park manager. Nothing is added when the slot count equals the empty-slot count or when
 * the count is zero or below.
 */
package com.allaza.AGEphone.Activity.UserInterface.MultiLine

import android.content.Context
import android.util.AttributeSet

import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.StringFormatter
import com.allaza.agephonelibrary.R

class SipStandardNewCallContextMenuDialog(context: Context?, attrs: AttributeSet?) : NewCallContextMenuDialog(context, attrs) {
    override fun addContextMenuUnparkButton() {
        val parkManager: GlobalClassAccess.ParkManagerInterface = GlobalClassAccess.getParkManager()
        // Equal totals mean every slot counts as empty, so no unpark buttons are offered.
        if (parkManager.parkSlotCount != parkManager.emptyParkSlotCount) {
            val parkSlotCount: Int = parkManager.parkSlotCount
            if (parkSlotCount > 0) {
                var i = 0
                while (true) {
                    // There is no per-slot check here, so with 3 slots, indices 0, 1 and 2 each
                    // get a button labelled with that slot's identifier.
                    val parkedNumber: String = parkManager.getParkSlotData(i).getIdentifier()
                    addContextMenuButton(
                            StringFormatter.getString(
                                    R.string.unpark_call_in_slot_format_string,
                                    parkManager.getParkSlotData(i).getIdentifier()
                            ),
                            UnparkItemClickListener(parkedNumber)
                    )
                    // The loop exits by returning once the index reaches the count read before the
                    // loop began.
                    i++
                    if (i >= parkSlotCount) {
                        return
                    }
                }
            }
        }
    }

    companion object {
        private const val LOG_TAG = "SipStandardNewCallContextMenuDialog"
    }
}
