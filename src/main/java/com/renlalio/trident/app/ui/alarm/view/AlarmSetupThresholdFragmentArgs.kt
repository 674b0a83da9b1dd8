/*
 * Holds two required integer arguments, menuName and alarmType, for the threshold setup screen,
 * and converts them to and from a Bundle or a SavedStateHandle. Writers and readers share the
 * literal keys "menuName" and "alarmType", and the readers throw IllegalArgumentException when
 * either key is absent instead of using a default. Converting to either form and back yields an
 * equal instance, since the data class compares both fields.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class AlarmSetupThresholdFragmentArgs(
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
        fun fromBundle(bundle: Bundle): AlarmSetupThresholdFragmentArgs {
            // The class loader is assigned before the first lookup, so any unparcelling the bundle
            // does uses this class's loader.
            bundle.classLoader = AlarmSetupThresholdFragmentArgs::class.java.classLoader
            val __menuName : Int
            // Without this check a missing key would quietly become 0, because getInt returns 0
            // when the key is not found.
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
            return AlarmSetupThresholdFragmentArgs(__menuName, __alarmType)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                AlarmSetupThresholdFragmentArgs {
            val __menuName : Int?
            if (savedStateHandle.contains("menuName")) {
                __menuName = savedStateHandle["menuName"]
                // Presence and nullness are separate here: a key stored with a null value passes
                // contains but is still rejected.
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
            // Reaching this line means both checks passed, so the nullable locals are smart cast
            // to Int for the constructor.
            return AlarmSetupThresholdFragmentArgs(__menuName, __alarmType)
        }
    }
}
