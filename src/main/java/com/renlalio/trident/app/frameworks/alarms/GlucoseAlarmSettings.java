package com.renlalio.trident.app.frameworks.alarms;

/**
 * Package-private fields with no initializers: the booleans start false and the limits start at 0.
 */
public class GlucoseAlarmSettings {

    int  highGlucoseAlarmLimitMgDl;
    int  lowGlucoseAlarmLimitMgDl;
    boolean     highGlucoseAlarmEnabled;
    boolean     lowGlucoseAlarmEnabled;
    boolean     glucoseAlarmLimitInitialized;
    boolean     signalLossAlarmEnabled;

}
