/*
 * Holds one status in memory, Idle at start. The JvmName annotations rename the property's
 * accessors so they do not clash with getStatus and setStatus, which read and write the same
 * field.
 */
package help

/**
 * Which help entry the user opened last, for the screens that the help menu leads to.
 */
object HelpDataManager {

    enum class HelpDataStatus {
        Idle,
        OSCompatibility,
        SafetyInfo
    }

    @get:JvmName("status") @set:JvmName("status")
    var status: HelpDataStatus = HelpDataStatus.Idle

    fun getStatus(): HelpDataStatus = status

    fun setStatus(newStatus: HelpDataStatus) {
        status = newStatus
    }

    fun currentStatus(): HelpDataStatus = status
}
