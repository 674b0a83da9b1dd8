/*
 * Records the details of a sensor activation as a value-like event, built either from explicit
 * values or from a stored SensorEntity. Equality and hashing cover all fifteen constructor
 * properties, including the private ones, so two events match only when every field agrees.
 * toString lists the same fields, so a log line shows everything that equality compares.
 */
package glucose

import com.renlalio.trident.app.entities.SensorEntity
import java.util.Date

//
// A sensor has been activated
//
class SensorActivatedEvent(

    // The serial number of the received sensor
    val serialNumber: String,

    // The device address
    private var deviceAddress: String,

    // The sensor product type
    private var productType: Int,

    // The sensor localization
    private var localization: Int,

    // The sensor generation
    private var generation: Int,

    // The sensor hardware version
    private var hwVersion: String,

    // The sensor software version
    private var swVersion: String,

    // The date and time the sensor was activated
    val activationDateUTC: Date,

    // The wear duration of the sensor
    val wearDuration: Int,

    // The warmup duration of the sensor
    val warmupDuration: Int,

    // The current life count for this sensor
    private var currentLifeCount: Int,

    // The status of the sensor
    private var status: Int,

    // The receiver ID
    private var receiverID: Long,

    private var validityTime: Int,

    // The timer acceleration
    private var timerAcceleration: Double

) : DatabaseEvent() {

    /**
     * Builds the event from a database entity: the entity's sensorUID becomes deviceAddress,
     * validityTime is fixed at 0, and timerAcceleration comes from the caller rather than from the
     * entity.
     */
    constructor(sensorEntity: SensorEntity, timerAcceleration: Double)
            : this(
        sensorEntity.serialNumber,
        sensorEntity.sensorUID,
        sensorEntity.productType,
        sensorEntity.localization,
        sensorEntity.generation,
        sensorEntity.hwVersion,
        sensorEntity.swVersion,
        sensorEntity.activationDateUTC,
        sensorEntity.wearDuration,
        sensorEntity.warmupDuration,
        sensorEntity.currentLifeCount,
        sensorEntity.status,
        sensorEntity.receiverID,
        0,
        timerAcceleration
    )

    /**
     * Compares fields one by one and returns false at the first difference. Because the class is
     * final, the is check admits only SensorActivatedEvent itself.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SensorActivatedEvent) return false

        if (this.serialNumber != other.serialNumber) return false
        if (this.deviceAddress != other.deviceAddress) return false
        if (this.productType != other.productType) return false
        if (this.localization != other.localization) return false
        if (this.generation != other.generation) return false
        if (this.hwVersion != other.hwVersion) return false
        if (this.swVersion != other.swVersion) return false
        // Date equality compares the millisecond time values, so two separate Date objects for the
        // same instant match.
        if (this.activationDateUTC != other.activationDateUTC) return false
        if (this.wearDuration != other.wearDuration) return false
        if (this.warmupDuration != other.warmupDuration) return false
        if (this.currentLifeCount != other.currentLifeCount) return false
        if (this.status != other.status) return false
        if (this.receiverID != other.receiverID) return false
        if (this.validityTime != other.validityTime) return false
        // Double.compare is used instead of != so that NaN equals NaN and 0.0 differs from -0.0.
        // This matches Double.hashCode below; otherwise two equal events could produce different
        // hashes.
        if (java.lang.Double.compare(this.timerAcceleration, other.timerAcceleration) != 0) return false

        return true
    }

    /**
     * Folds the same fields, in the same order as equals, with multiplier 31, so equal events
     * always hash equally, and Int overflow simply wraps. For example, two fields hashing to 1 and
     * 2 would give 1 * 31 + 2 = 33.
     */
    override fun hashCode(): Int {
        var result: Int = serialNumber.hashCode()
        result = result * 31 + deviceAddress.hashCode()
        result = result * 31 + productType.hashCode()
        result = result * 31 + localization.hashCode()
        result = result * 31 + generation.hashCode()
        result = result * 31 + hwVersion.hashCode()
        result = result * 31 + swVersion.hashCode()
        result = result * 31 + activationDateUTC.hashCode()
        result = result * 31 + wearDuration.hashCode()
        result = result * 31 + warmupDuration.hashCode()
        result = result * 31 + currentLifeCount.hashCode()
        result = result * 31 + status.hashCode()
        // receiverID is a Long, and its hashCode folds the high and low 32 bits into one Int.
        result = result * 31 + receiverID.hashCode()
        result = result * 31 + validityTime.hashCode()
        result = result * 31 + timerAcceleration.hashCode()
        return result
    }

    /**
     * The text is prefixed with DBSensorActivatedEvent rather than the class name, and it includes
     * the private fields that equality compares.
     */
    override fun toString(): String {
        return "DBSensorActivatedEvent(serialNumber=$serialNumber, deviceAddress=$deviceAddress, productType=$productType, localization=$localization, generation=$generation, hwVersion=$hwVersion, swVersion=$swVersion, activationDateUTC=$activationDateUTC, wearDuration=$wearDuration, warmupDuration=$warmupDuration, currentLifeCount=$currentLifeCount, status=$status, receiverID=$receiverID, validityTime=$validityTime, timerAcceleration=$timerAcceleration)"
    }
}
