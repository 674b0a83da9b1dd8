/*
 * Carries two required integer arguments, menuName and alarmType, to the sound setup screen
 * through the NavArgs contract. toBundle and toSavedStateHandle write both under fixed string
 * keys, and fromBundle and fromSavedStateHandle read them back under the same keys, so a key
 * changed on one side alone breaks the round trip. Neither reader falls back to a default: a
 * missing key throws IllegalArgumentException.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class AlarmSetupSoundFragmentArgs(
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
        fun fromBundle(bundle: Bundle): AlarmSetupSoundFragmentArgs {
            // Points the bundle at this class's loader before any key is read, so any unparcelling
            // it does uses that loader.
            bundle.classLoader = AlarmSetupSoundFragmentArgs::class.java.classLoader
            val __menuName : Int
            // containsKey is checked first because getInt returns 0 for an absent key, which would
            // look the same as a real argument of 0.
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
            return AlarmSetupSoundFragmentArgs(__menuName, __alarmType)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                AlarmSetupSoundFragmentArgs {
            val __menuName : Int?
            if (savedStateHandle.contains("menuName")) {
                __menuName = savedStateHandle["menuName"]
                // A SavedStateHandle key can be present but mapped to null, so contains alone does
                // not prove a usable value; that case gets its own error.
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
            // Both locals are non-null here, so the smart cast lets them fill the non-nullable
            // constructor parameters.
            return AlarmSetupSoundFragmentArgs(__menuName, __alarmType)
        }
    }
}
