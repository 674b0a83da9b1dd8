/*
 * Holds one upload payload, split into a header that carries the device and a UDO measurement log
 * with capabilities and six mutable entry lists. Each public property reads and writes straight
 * through to one of those two objects. Assigning a list therefore replaces the log's list, and
 * changing a returned list changes the log itself. deviceSettings is kept only on the outer class,
 * outside both objects. isEmpty looks only at the six entry lists.
 */
package com.renlalio.trident.app.upload.UDOWorker

import com.renlalio.trident.app.upload.model.Device
import com.renlalio.trident.app.upload.model.DeviceSettings
import com.renlalio.trident.app.upload.model.FoodEntry
import com.renlalio.trident.app.upload.model.GenericEntry
import com.renlalio.trident.app.upload.model.GlucoseEntry
import com.renlalio.trident.app.upload.model.InsulinEntry

class UDODataUpload {

    private val header: Header = Header()

    /**
     * Starts with null capabilities and six new empty lists. The lists are passed in explicitly,
     * although the constructor defaults would give the same result.
     */
    val measurementLog: UDO = UDO(null, mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf())

    var device: Device?
        get() = header.device
        set(device) {
            header.device = device
        }

    var capabilities: List<String>?
        get() = measurementLog.capabilities
        set(capabilities) {
            measurementLog.capabilities = capabilities
        }

    var scheduledContinuousGlucoseEntries: MutableList<GlucoseEntry>
        get() = measurementLog.scheduledContinuousGlucoseEntries
        set(scheduledContinuousGlucoseEntries) {
            measurementLog.scheduledContinuousGlucoseEntries = scheduledContinuousGlucoseEntries
        }

    var unscheduledContinuousGlucoseEntries: MutableList<GlucoseEntry>
        get() = measurementLog.unscheduledContinuousGlucoseEntries
        set(unscheduledContinuousGlucoseEntries) {
            measurementLog.unscheduledContinuousGlucoseEntries = unscheduledContinuousGlucoseEntries
        }

    var currentGlucoseEntries: MutableList<GlucoseEntry>
        get() = measurementLog.currentGlucoseEntries
        set(bloodGlucoseEntries) {
            measurementLog.currentGlucoseEntries = bloodGlucoseEntries
        }

    var insulinEntries: MutableList<InsulinEntry>
        get() = measurementLog.insulinEntries
        set(insulinEntries) {
            measurementLog.insulinEntries = insulinEntries
        }

    var foodEntries: MutableList<FoodEntry>
        get() = measurementLog.foodEntries
        set(foodEntries) {
            measurementLog.foodEntries = foodEntries
        }

    var genericEntries: MutableList<GenericEntry>
        get() = measurementLog.genericEntries
        set(genericEntries) {
            measurementLog.genericEntries = genericEntries
        }

    var deviceSettings: DeviceSettings? = null

    /**
     * True only when all six entry lists are empty. device, capabilities and deviceSettings are
     * ignored, so a payload that has a device but no entries counts as empty.
     */
    fun isEmpty(): Boolean {
        return (scheduledContinuousGlucoseEntries.isEmpty()
                && unscheduledContinuousGlucoseEntries.isEmpty()
                && currentGlucoseEntries.isEmpty()
                && insulinEntries.isEmpty()
                && foodEntries.isEmpty()
                && genericEntries.isEmpty())
    }

    /**
     * Private to the outer class and reached only through its device property.
     */
    class Header {
        var device: Device? = null
    }

    /**
     * Because this is a data class with var fields, equals and hashCode cover all seven fields,
     * including list contents. Changing a field or a list changes the hash.
     */
    data class UDO(
        var capabilities: List<String>?,
        var scheduledContinuousGlucoseEntries: MutableList<GlucoseEntry> = mutableListOf<GlucoseEntry>(),
        var unscheduledContinuousGlucoseEntries: MutableList<GlucoseEntry> = mutableListOf<GlucoseEntry>(),
        var currentGlucoseEntries: MutableList<GlucoseEntry> = mutableListOf<GlucoseEntry>(),
        var insulinEntries: MutableList<InsulinEntry> = mutableListOf<InsulinEntry>(),
        var foodEntries: MutableList<FoodEntry> = mutableListOf<FoodEntry>(),
        var genericEntries: MutableList<GenericEntry> = mutableListOf<GenericEntry>()
    )
}
