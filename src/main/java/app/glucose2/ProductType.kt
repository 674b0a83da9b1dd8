/*
 * Product types keyed by code; fromRawValue maps 4 to SENSOR, 1 to OTHERS, anything else to null.
 */
package app.glucose2

enum class ProductType(var productType: Int) {
    SENSOR(4),
    OTHERS(1);

    companion object {
        fun fromRawValue(rawValue: Int): ProductType? {
            for (type in values()) {
                if (type.productType == rawValue) {
                    return type
                }
            }
            return null
        }
    }
}
