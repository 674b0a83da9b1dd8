/*
 * An event with no fields of its own, plus the receiver id string used to route it.
 */
package com.renlalio.trident.app.services.notificationEvents

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3Event

class NMClearAllNotificationsForCategoryEvent() : MSLibre3Event(){
   companion object{
       const val NMClearAllNotificationsForCategoryEvent_Receiver_ID = "NMClearAllNotificationsForCategoryEventID"
   }
}
