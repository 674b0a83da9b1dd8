/*
 * Holds the two required int arguments of the glucose alarm setup screen and converts them to and
 * from a Bundle or a SavedStateHandle. The to-methods write the same two keys that the
 * from-methods require, so a round trip yields an equal object. Both readers throw
 * IllegalArgumentException rather than fall back to a default when a key is absent.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class AlarmSetupGlucoseFragmentArgs(
    val menuName: Int,
    val alarmType: Int
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("menuName", this.menuName)
        result.putInt("alarmType", this.alarmType)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        // Values are stored boxed under the same keys that fromSavedStateHandle reads back.
        val result = SavedStateHandle()
        result.set("menuName", this.menuName)
        result.set("alarmType", this.alarmType)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AlarmSetupGlucoseFragmentArgs {
            bundle.setClassLoader(AlarmSetupGlucoseFragmentArgs::class.java.getClassLoader())
            val __menuName : Int
            // The presence check matters because getInt returns 0 for a missing key. Without it, a
            // missing argument would silently become 0 instead of raising an error.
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
            return AlarmSetupGlucoseFragmentArgs(__menuName, __alarmType)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AlarmSetupGlucoseFragmentArgs {
            // The type is nullable because get can return null. The key may exist while holding
            // null, so the contains check alone does not guarantee a usable value.
            val __menuName : Int?
            if (savedStateHandle.contains("menuName")) {
                __menuName = savedStateHandle.get<Int?>("menuName")
                // A stored null is rejected here. This check is also what allows the value to be
                // passed as a non-null Int to the constructor.
                if (__menuName == null) {
                    throw IllegalArgumentException("Argument \"menuName\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"menuName\" is missing and does not have an android:defaultValue")
            }
            val __alarmType : Int?
            if (savedStateHandle.contains("alarmType")) {
                __alarmType = savedStateHandle.get<Int?>("alarmType")
                if (__alarmType == null) {
                    throw IllegalArgumentException("Argument \"alarmType\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"alarmType\" is missing and does not have an android:defaultValue")
            }
            // Both values are now known to be non-null, so Kotlin smart-casts them to Int.
            return AlarmSetupGlucoseFragmentArgs(__menuName, __alarmType)
        }
    }
}
