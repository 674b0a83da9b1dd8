/*
 * Carries the menuName and alarmType integers that a navigation destination needs, and converts
 * them to and from a Bundle and a SavedStateHandle. The "menuName" and "alarmType" key strings
 * must match in every writer and reader here, or a round trip fails.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Both properties are required and have no defaults, so every reader throws if a key is absent.
 */
data class AlarmSetupGlucoseNonEditFragmentArgs(
    val menuName: Int,
    val alarmType: Int,
) : NavArgs {
    /**
     * Writes each property as a plain int under its own name; fromBundle reads the same keys back.
     */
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
        fun fromBundle(bundle: Bundle): AlarmSetupGlucoseNonEditFragmentArgs {
            // Sets the bundle's class loader before any value is read from it.
            bundle.classLoader = AlarmSetupGlucoseNonEditFragmentArgs::class.java.classLoader
            val __menuName : Int
            // Checks containsKey first because getInt would quietly return 0 for a missing key and
            // hide the absent argument.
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
            return AlarmSetupGlucoseNonEditFragmentArgs(__menuName, __alarmType)
        }

        /**
         * Mirrors fromBundle, but the handle stores boxed values, so a key that exists with a null
         * value is rejected as a separate case.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AlarmSetupGlucoseNonEditFragmentArgs {
            val __menuName : Int?
            if (savedStateHandle.contains("menuName")) {
                __menuName = savedStateHandle["menuName"]
                // After this check the Int? is smart-cast to Int for the constructor call below.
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
            return AlarmSetupGlucoseNonEditFragmentArgs(__menuName, __alarmType)
        }
    }
}
