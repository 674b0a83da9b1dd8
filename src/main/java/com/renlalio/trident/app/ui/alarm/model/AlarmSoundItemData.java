/*
 * Item model for one alarm sound in a list. It holds a name and an index set through setters, plus
 * an observable selection flag that data-bound views can watch and change.
 */
package com.renlalio.trident.app.ui.alarm.model;

import androidx.databinding.ObservableBoolean;

public class AlarmSoundItemData {
    private String alarmSoundName;
    private int alarmSoundIndex;
    public final ObservableBoolean isSelected = new ObservableBoolean();

    public int getAlarmSoundIndex() {
        return alarmSoundIndex;
    }

    public String getAlarmSoundName(){
        return  alarmSoundName;
    }

    public void setAlarmSoundIndex(int alarmSoundIndex) {
        this.alarmSoundIndex = alarmSoundIndex;
    }

    public void setAlarmSoundName(String alarmSoundName) {
        this.alarmSoundName = alarmSoundName;
    }
}
