package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SessionEndEvent;

import app.branorex.Loader;

import io.reactivex.functions.Consumer;

/**
 * Handler for session end events.
 */
class AlarmManager$3 implements Consumer<MSLibre3SessionEndEvent> {

    final AlarmManager this$0;

    static {
        Loader.l(1154781732);
    }

    AlarmManager$3(AlarmManager alarmManager) {
        this.this$0 = alarmManager;
    }

    @Override
    public void accept(MSLibre3SessionEndEvent t) {
        AlarmManager.e(this$0, t.getSerialNumber());
    }
}
