/*
 * Carries two integer navigation arguments, menuName and alarmType, and converts them to and from
 * a Bundle or a SavedStateHandle. toBundle and toSavedStateHandle write both values under the keys
 * "menuName" and "alarmType". fromBundle and fromSavedStateHandle read those same keys back and
 * throw IllegalArgumentException when either key is absent, so the key strings must match in all
 * four methods.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class AlarmSetupSignalLossFragmentArgs(
  val menuName: Int,
  val alarmType: Int
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("menuName", this.menuName)
    result.putInt("alarmType", this.alarmType)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("menuName", this.menuName)
    result.set("alarmType", this.alarmType)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AlarmSetupSignalLossFragmentArgs {
      // The class loader is set on the Bundle before any key is read, so the Bundle unparcels its
      // contents with this class's loader.
      bundle.classLoader = AlarmSetupSignalLossFragmentArgs::class.java.classLoader
      val __menuName : Int
      // Neither argument has a default, so a missing key is an error; otherwise getInt would
      // silently return 0.
      if (bundle.containsKey("menuName")) {
        __menuName = bundle.getInt("menuName")
      } else {
        throw IllegalArgumentException("Required argument \"menuName\" is missing and does not have an android:defaultValue")
      }
      val __alarmType : Int
      if (bundle.containsKey("alarmType")) {
        __alarmType = bundle.getInt("alarmType")
      } else {
        throw IllegalArgumentException("Required argument \"alarmType\" is missing and does not have an android:defaultValue")
      }
      return AlarmSetupSignalLossFragmentArgs(__menuName, __alarmType)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        AlarmSetupSignalLossFragmentArgs {
      // A SavedStateHandle can map a key to null, so presence and non-null are checked separately;
      // after the null check, the nullable Int is smart-cast to Int for the constructor.
      val __menuName : Int?
      if (savedStateHandle.contains("menuName")) {
        __menuName = savedStateHandle["menuName"]
        if (__menuName == null) {
          throw IllegalArgumentException("Argument \"menuName\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"menuName\" is missing and does not have an android:defaultValue")
      }
      val __alarmType : Int?
      if (savedStateHandle.contains("alarmType")) {
        __alarmType = savedStateHandle["alarmType"]
        if (__alarmType == null) {
          throw IllegalArgumentException("Argument \"alarmType\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"alarmType\" is missing and does not have an android:defaultValue")
      }
      return AlarmSetupSignalLossFragmentArgs(__menuName, __alarmType)
    }
  }
}
