/*
 * Gives the rest of the app a lazily created singleton over the RxEventBus singleton, passing
 * registration, sending and removal straight through to it. All registration state lives in
 * RxEventBus's map from receiver id to a map keyed by event class simple name, and the query
 * methods here only read that map.
 */
package com.renlalio.trident.app.frameworks.eventbus;

import io.reactivex.functions.Consumer;

///<summary>
/// Event bus based on Rx Event bus
///</summary>
public class EventBus {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile EventBus instance = null;

    private final RxEventBus eventBus = RxEventBus.getInstance();

    private EventBus() {
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public synchronized void clearAll() {
        eventBus.clearAll();
    }

    public int getCount() {
        // Counts receivers, not subscriptions: one receiver registered for three events adds one.
        return eventBus.getDisposableMap().keySet().size();
    }

    public RxEventBus getEventBus() {
        return eventBus;
    }

    public boolean isReceiverEventRegistered(String receiverId, Class event) {
        return eventBus.isReceiverEventRegistered(receiverId, event) > 0;
    }

    public boolean isReceiverRegistered(String receiverId) {
        return eventBus.getDisposableMap().containsKey(receiverId);
    }

    public boolean isRegisteredEvent(Object event) {
        if (event == null) {
            return false;
        }
        // Accepts either a Class or an event object, whose runtime class is used; matching happens
        // on simple names, so same-named classes in different packages count as one event.
        Class eventClass = event instanceof Class ? (Class) event : event.getClass();
        for (Object receiverId : eventBus.getDisposableMap().keySet()) {
            if (eventBus.isReceiverEventRegistered(String.valueOf(receiverId), eventClass) > 0) {
                return true;
            }
        }
        return false;
    }

    public synchronized void listAllRegisteredListeners() {
        RxEventBus.listAllRegisteredListeners();
    }

    public synchronized void registerEvent(String receiverId, Class eventName, boolean postMainThread, Consumer eventHandler) {
        eventBus.register(receiverId, eventName, postMainThread, eventHandler);
    }

    public void sendEvent(Object event) {
        eventBus.send(event);
    }

    public synchronized void unRegisterEvent(String receiverId, Class event) {
        eventBus.unRegister(receiverId, event);
    }

    public synchronized void unRegisterReceiver(String receiverId) {
        eventBus.unRegister(receiverId);
    }

}
