package app.glucose3

enum class SensorLifeState(val rawValue:Int) {
    MISSING(1),
    WARMUP(2),
    READY(3),
    EXPIRED(4),
    ACTIVE(5),
    ENDED(6),
    INSERTION_FAILED(7);

    companion object
    {
        fun fromRawValue(value:Int?):SensorLifeState{
            for(l in SensorLifeState.values()){
                if(value != null) {
                    if(l.rawValue==value)
                        return l
                }
            }
            return MISSING
        }

    }
}
