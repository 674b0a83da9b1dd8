package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DisconnectEvent;

import app.branorex.Loader;

import io.reactivex.functions.Consumer;

/**
 * Handler for disconnect events.
 */
class AlarmManager$2 implements Consumer<MSLibre3DisconnectEvent> {

    final AlarmManager this$0;

    static {
        // This block runs Loader.l once, on first use of this handler class. Unlike AlarmManager,
        // it has no $demo$COI() call.
        Loader.l(1456050650);
    }

    /**
     * Stores the outer manager only; the constructor performs no other set-up and registers
     * nothing.
     */
    AlarmManager$2(AlarmManager alarmManager) {
        this.this$0 = alarmManager;
    }

    /**
     * Nothing to stop: signal loss is counted from the last reading, so a lost link shows up there.
     */
    @Override
    public void accept(MSLibre3DisconnectEvent t) {
        AlarmCRLInterface.LogCRLMessage(AlarmManager.class.getName() + " disconnected " + t.getSerialNumber() + " reason " + t.getReason());
    }
}
