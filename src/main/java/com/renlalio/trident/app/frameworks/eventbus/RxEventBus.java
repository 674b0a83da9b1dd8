package com.renlalio.trident.app.frameworks.eventbus;

import com.renlalio.trident.app.frameworks.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import io.reactivex.functions.Consumer;

/// <summary>
/// EventBus registers a Disposable for the event with the receiver.
/// Whenever the event is triggered through a call of send() the disposable is run which calls the eventHandler
/// </summary>
public class RxEventBus {
    private static final String TAG = RxEventBus.class.getName();
    // Map to store each event name with its Subject
    private final static Map<String, PublishSubject<Object>> sSubjectMap = new HashMap<>();
    // Map of receiver id to its disposables, one disposable per event name
    private final static Map<String, HashMap<String, Disposable>> sSubjectDisposableMap = new HashMap<>();
    private static volatile RxEventBus instance = null;

    private RxEventBus() {
    }

    /**
     * Returns each element that occurs more than once, for example [a, b, a, a] gives {a}.
     */
    private static synchronized <T> Set<T> findDuplicates(List<T> arr) {
        Set<T> set = new HashSet<>();//create Set object of generic type
        //will filter the values and for duplicate values will not be able to be added on Set Collection and will return false
        return arr.stream().filter(n -> !set.add(n)).collect(Collectors.toSet());
    }

    /**
     * This uses the same double-checked locking as EventBus.getInstance.
     */
    public static RxEventBus getInstance() {
        if (instance == null) {
            synchronized (RxEventBus.class) {
                if (instance == null) {
                    instance = new RxEventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Only register calls this, and register holds the instance lock while the static HashMap is
     * changed.
     */
    static HashMap<String, Disposable> getReceiver(String receiverId) {
        // NOTE First find a receiver by its id, create it if it has not been created yet
        HashMap<String, Disposable> receiver = sSubjectDisposableMap.get(receiverId);
        if (receiver == null) {
            receiver = new HashMap<>();
            sSubjectDisposableMap.put(receiverId, receiver);
        }
        return receiver;
    }

    /**
     * There is one subject per simple name, created on the first registration and reused after
     * that.
     */
    static PublishSubject<Object> getSubject(String event) {
        // NOTE First find a subject by its name, create it if it has not been created yet
        PublishSubject<Object> subject = sSubjectMap.get(event);
        if (subject == null) {
            subject = PublishSubject.create();
            subject.subscribeOn(AndroidSchedulers.mainThread());
            sSubjectMap.put(event, subject);
        }
        return subject;
    }

    public static synchronized void listAllRegisteredListeners() {
        // Each registration becomes one "receiverId eventName" string.
        List<String> duplicateList = new ArrayList<>();
        Set<String> keySet;
        int ii = 0;
        if (sSubjectDisposableMap != null && !sSubjectDisposableMap.isEmpty()) {
            keySet = sSubjectDisposableMap.keySet();
            for (String s : keySet) {
                HashMap<String, Disposable> set = sSubjectDisposableMap.get(s);
                if (set != null) {
                    int jj = 0;
                    for (String key : set.keySet()) {
                        duplicateList.add(s+" "+key);
                        jj++;
                    }
                }
                ii++;
            }
        }
        findDuplicates(duplicateList);
    }

    /**
     * Every receiver's disposables are disposed and both maps are emptied, so the next
     * registration starts with fresh subjects.
     */
    public synchronized void clearAll() {
        sSubjectMap.forEach((event, subject) -> {
            subject.forEach((Object o) -> {
                Disposable d = (Disposable)o;
                d.dispose();
            }).dispose();
        });
        sSubjectMap.clear();
        sSubjectDisposableMap.forEach((eventName, map) -> {
            map.forEach((String key, Disposable disposable) -> {
                disposable.dispose();
            });
            map.clear();
        });
        sSubjectDisposableMap.clear();
    }

    /**
     * This returns the live static map, not a copy, so changes made through it change the bus
     * state.
     */
    public Map<String, HashMap<String, Disposable>> getDisposableMap() {
        return sSubjectDisposableMap;
    }

    public Map<String, PublishSubject<Object>> getSubjectMap() {
        return sSubjectMap;
    }

    /**
     * Only the event's own simple name is looked up here, unlike send, which also walks the
     * superclasses.
     */
    public boolean hasObservers(Object event) {
        PublishSubject<Object> subject = sSubjectMap.get(event.getClass().getSimpleName());
        if (subject == null) {
            return false;
        }
        return subject.hasObservers();
    }

    /// <summary>
    /// Check whether the specific Event Observer has been registered for the given ReceiverId and Event Name
    /// </summary>
    public synchronized int isReceiverEventRegistered(String receiverId, Class event) {
        // A receiver's map is keyed by event name, so the result is always 0 or 1.
        int counter = 0;
        if (sSubjectDisposableMap != null && sSubjectDisposableMap.containsKey(receiverId)) {
            HashMap<String, Disposable> receiver = sSubjectDisposableMap.get(receiverId);
            if (receiver != null) {
                for (Map.Entry<String, Disposable> entry : receiver.entrySet()) {
                    if (entry.getKey().equals(event.getSimpleName())) {
                        counter++;
                    }
                }
            }
        }
        return counter;
    }

    /// <summary>
    /// Registration binds a Disposable to the event's Subject and will get triggered whenever send() is called
    /// </summary>
    public synchronized void register(String receiverId, Class event, boolean postOnUI, Consumer eventHandler) {
        int count = isReceiverEventRegistered(receiverId, event);
        if (count > 0) {
            // Replace an earlier registration of this receiver for the same event
            unRegister(receiverId, event);
        }
        // The subject is shared by every receiver of this event name, and each receiver gets its
        // own disposable.
        Observable<Object> subjected = getSubject(event.getSimpleName());
        HashMap<String, Disposable> hashMap = getReceiver(receiverId);

        Disposable disposable = subjected
                .subscribeOn(Schedulers.io())  //the listener will perform on your thread pool
                .observeOn(postOnUI ? AndroidSchedulers.mainThread() : Schedulers.newThread()) //you can receive your data in UI thread
                .subscribe(eventHandler, (Throwable throwable) -> {
                    Logger.error(TAG,"Register Error: " + throwable.getMessage());
                });

        // The put would overwrite any earlier disposable without disposing it, which is why an
        // existing registration is unregistered above.
        hashMap.put(event.getSimpleName(), disposable);
    }

    /**
     * A null event throws NullPointerException at getClass.
     */
    public synchronized void send(Object event) {
        Class clazz = event.getClass();
        // Walking up the superclasses means a handler registered for a base class also gets
        // subclass events. Sending a FooEvent that extends Event reaches the FooEvent, Event and
        // Object subjects. Interfaces are not checked, and a name with no subject is skipped.
        while (clazz != null) {
            // iterates all classes of the inheritance chain
            PublishSubject<Object> subject = sSubjectMap.get(clazz.getSimpleName());
            if (subject != null && subject.hasObservers()) {
                subject.onNext(event);
            }
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * An unknown receiver id is a no-op.
     */
    public synchronized void unRegister(String receiverId) {
        if (sSubjectDisposableMap != null && sSubjectDisposableMap.containsKey(receiverId)) {
            HashMap<String, Disposable> receiver = sSubjectDisposableMap.get(receiverId);
            if (receiver != null) {
                Iterator<Map.Entry<String, Disposable>> iterator = receiver.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Disposable> entry = iterator.next();
                    // Each disposable is disposed before its entry is removed through the
                    // iterator, which avoids ConcurrentModificationException.
                    entry.getValue().dispose();
                    iterator.remove();
                }
                sSubjectDisposableMap.remove(receiverId);
            }
        }
    }

    /**
     * Only the entry that matches the class's simple name is disposed.
     */
    public synchronized void unRegister(String receiverId, Class event) {
        if (sSubjectDisposableMap != null && sSubjectDisposableMap.containsKey(receiverId)) {
            HashMap<String, Disposable> receiver = sSubjectDisposableMap.get(receiverId);
            if (receiver != null) {
                Iterator<Map.Entry<String, Disposable>> iterator = receiver.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Disposable> entry = iterator.next();
                    if (entry.getKey().equals(event.getSimpleName())) {
                        entry.getValue().dispose();
                        iterator.remove();
                    }
                }
                // An emptied receiver is dropped, so isReceiverRegistered then reports false.
                if (receiver.isEmpty()) {
                    sSubjectDisposableMap.remove(receiverId);
                }
            }
        }
    }
}
