package com.renlalio.trident.app.frameworks.alarms;

/**
 * Package-private holder. The short fields range from -32768 to 32767, so a limit above 32767
 * cannot be stored in them.
 */
public class AlarmConfigLimits {

    int highGlucoseThresholdDefaultMgDl;
    int lowGlucoseThresholdDefaultMgDl;
    short cHighMgDl;
    int lowThresholdToleranceMgdl;
    short fHigh10x;
    int sensorEndedNormalRepeatCount;
    int highAlarmRepeatTime;
    int lowAlarmRepeatTime;
    short fixedLowGlucoseThresholdMgDl;
    int fixedLowAlarmRepeatTime;
    short fixedLowThresholdToleranceMgDl;
    short signalLossThreshold;
    boolean highAlarmEnabled;
    boolean lowAlarmEnabled;
    boolean fixedLowAlarmEnabled;
    boolean signalLossAlarmEnabled;
}
