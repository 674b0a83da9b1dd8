/*
 * Gives each error category a fixed integer code and maps codes back to categories.
 */
package app.glucose3

enum class ErrorCategory(val rawValue:Int) {
    SensorException(0),
    NewYuUploadFailure(1),
    OneStepUploadFailure(2),
    AppException(3),
    SensorScanUdoLogError(4);

    val value: Int get() = rawValue

    companion object
    {
        // Scans all constants in order. A code with no match, such as 5, yields null.
        fun fromRawValue(value:Int):ErrorCategory?{
            for(l in ErrorCategory.values()){
                if(l.rawValue==value)
                    return l
            }
            return null
        }

    }
}
