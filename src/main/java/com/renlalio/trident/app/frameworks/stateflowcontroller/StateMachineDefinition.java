/*
 * Loads a JSON flow description, checks it against caller-supplied activity and event classes, and
 * builds one StateActivity object per defined activity for ActivityFlowController to drive. A load
 * call first keys the given classes by simple name into the event and state maps, then
 * parseDefinition reads the header fields and hands the maps to ActivityFlowParser for the
 * per-activity event tables, and finally createActivities instantiates each activity class by
 * reflection. The getters return meaningful values only after a load has returned true.
 */
package com.renlalio.trident.app.frameworks.stateflowcontroller;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import org.json.simple.parser.JSONParser;

import org.json.simple.parser.ParseException;

/**
 * This class encapsulates a state machine flow definition. The definition is
 * contained in json. It has states info, events info and
 * flow chain details in it.
 */
public class StateMachineDefinition {
    private static final String TAG = StateMachineDefinition.class.getCanonicalName();
    /**
     * The file's version is read and parsed as a number, but a value different from this one is
     * still accepted.
     */
    private static final double VERSION = 1.0;

    private final Context mAppContext;
    /**
     * Simple class name to StateActivity subclass, plus the three reserved names; rebuilt on every
     * load.
     */
    private final HashMap<String, Class<?>> mStateMap;
    private final HashMap<String, Class<?>> mEventMap;
    private HashMap<String, ActivityFlowDefinition> mActivityDefinitions;
    /**
     * Activity name to the instance built by createActivities; reserved names get an instance only
     * if the JSON defines them as activities.
     */
    private HashMap<String, StateActivity> mActivityObjects;

    private String mInitialActivity = null;
    private String mErrorHandler = null;
    private String mUnhandledEventsHandler = null;

    /**
     * Reserved activities
     */
    private static final String FLOW_CONTINUE = "_FlowContinue";
    private static final String FLOW_RESTART = "_FlowRestart";
    private static final String FLOW_END = "_FlowEnd";

    public StateMachineDefinition(Context appContext) {
        mAppContext = appContext;

        mStateMap = new HashMap<>();
        mEventMap = new HashMap<>();
    }

    /**
     * Instantiates, for every parsed activity, the class registered under that name, passing its
     * ActivityFlowDefinition. Any missing constructor or construction failure returns false at
     * once, leaving the map holding only the activities built so far.
     */
    private boolean createActivities() {
        mActivityObjects = new HashMap<>();

        Constructor constructor;

        // newInstance reads this array only during the call, so the next iteration may overwrite
        // it.
        Object[] args = new Object[1];

        for (Map.Entry<String, ActivityFlowDefinition> entry :
                mActivityDefinitions.entrySet()) {
            String activity = entry.getKey();
            Class<?> clazz = mStateMap.get(activity);
            if (clazz == null) {
                return false;
            }

            try {
                // getConstructor finds only a public constructor whose single parameter is
                // declared exactly as ActivityFlowDefinition; the constructor taking Object is not
                // matched.
                constructor = clazz.getConstructor(ActivityFlowDefinition.class);
            } catch (NoSuchMethodException e) {
                return false;
            }

            StateActivity obj;
            try {

                args[0] = entry.getValue();
                obj = (StateActivity) constructor.newInstance(args);
            } catch (InstantiationException e) {
                return false;
            } catch (IllegalAccessException e) {
                return false;
            } catch (InvocationTargetException e) {
                return false;
            }

            mActivityObjects.put(activity, obj);
        }

        return true;
    }

    /**
     * Keys each FlowEvent subclass by simple name, the form the JSON eventFlows use; other classes
     * are dropped without error, and two classes with the same simple name leave only the later
     * one.
     */
    private void createEventsMap(List<Class<?>> events) {
        mEventMap.clear();

        for (Class<?> clazz : events) {
            if (!isTypeOf(clazz, FlowEvent.class)) {
                continue;
            }

            mEventMap.put(clazz.getSimpleName(), clazz);
        }
    }

    /**
     * Same rule for StateActivity subclasses; clearing first means a reload keeps no classes from
     * an earlier call, though parseDefinition then adds the reserved names back.
     */
    private void createStateMap(List<Class<?>> activities) {
        mStateMap.clear();

        for (Class<?> clazz : activities) {
            if (!isTypeOf(clazz, StateActivity.class)) {
                continue;
            }
            mStateMap.put(clazz.getSimpleName(), clazz);
        }
    }

    /**
     * Walks the superclass chain of sClass, comparing each level with bClass: for a class
     * extending FlowEvent the first comparison fails and the recursive call on FlowEvent matches.
     * Interfaces are not checked, and a class Class.forName cannot resolve counts as not matching.
     */
    private boolean isTypeOf(Class sClass, Class<?> bClass) {
        boolean result = false;
        String className = sClass.getName();
        try {
            sClass = Class.forName(className);
            if (sClass.equals(bClass)) {
                result = true;
            } else {
                Class<?> pClass = sClass.getSuperclass();
                if (pClass != null) {
                    result = isTypeOf(pClass, bClass);
                }
            }
        } catch (ClassNotFoundException e) {
            // class cannot be resolved; not of the requested type
        }

        return result;
    }

    private boolean parseDefinition(JSONObject flowNode, String type) {
        // add all reserved activities to the state machine map
        mStateMap.put(FLOW_RESTART, _FlowRestart.class);
        mStateMap.put(FLOW_CONTINUE, _FlowContinue.class);
        mStateMap.put(FLOW_END, _FlowEnd.class);

        String version, strType;
        String initialActivity, errorHandler, unhandledEventsHandler;

        try {
            // flowControllerVersion, controllerType and initialActivity are required; a non-string
            // value throws ClassCastException and a non-numeric version throws
            // NumberFormatException, both caught below as a failed parse.
            version = (String) flowNode.get("flowControllerVersion");
            strType = (String) flowNode.get("controllerType");
            initialActivity = (String) flowNode.get("initialActivity");
            errorHandler = (String) flowNode.get("errorHandler");
            unhandledEventsHandler = (String) flowNode.get("unhandledEvent");
            if (version == null || strType == null || initialActivity == null) {
                return false;
            }

            double dVersion = Double.valueOf(version).doubleValue();
            if (dVersion != VERSION) {
                // a different version is accepted
            }

            // The comparison with the caller's controllerType ignores case.
            if (!strType.equalsIgnoreCase(type)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        ActivityFlowParser parser = new ActivityFlowParser();
        if (!parser.parse(flowNode, mStateMap, mEventMap)) {
            return false;
        }

        mActivityDefinitions = parser.getActivities();

        // now check if the initial event is a valid state
        if (!mStateMap.containsKey(initialActivity)) {
            return false;
        }

        // if error handler event is defined, verify it is a valid state
        if (errorHandler != null) {
            if (!mStateMap.containsKey(errorHandler)) {
                return false;

            }
            mErrorHandler = errorHandler;
        }

        if (unhandledEventsHandler != null) {
            if (!mStateMap.containsKey(unhandledEventsHandler)) {
                return false;
            }
            mUnhandledEventsHandler = unhandledEventsHandler;
        }

        // Assigned last, so a definition rejected by any earlier check leaves the initial activity
        // unchanged.
        mInitialActivity = initialActivity;

        return true;
    }

    /**
     * Returns null for a name with no built instance, which the controller treats as a failed
     * transition.
     */
    public StateActivity getActivity(String activity) {
        return mActivityObjects.get(activity);
    }

    public ActivityFlowDefinition getActivityDefinition(String activityName) {
        return mActivityDefinitions.get(activityName);
    }

    public String getErrorHandlerActivityName() {
        return mErrorHandler;
    }

    public String getInitialActivityName() {
        return mInitialActivity;
    }

    public String getUnhandledEventHandlerName() {
        return mUnhandledEventsHandler;
    }

    /**
     * Reads the named asset with the platform default charset, then builds the maps, parses and
     * instantiates. The event and state maps must be filled before parseDefinition because the
     * parser validates names against them. Returns false on any read, parse or validation failure.
     */
    public boolean loadFromAssets(
            String definitionFileName,
            List<Class<?>> activities,
            List<Class<?>> events,
            String controllerType) {
        synchronized (this) {
            boolean result = false;

            JSONParser parser = new JSONParser();
            JSONObject flowNode = null;

            // read the definition file
            try {
                // Parse the object node from the stream.
                InputStream in = mAppContext.getAssets().open(definitionFileName);
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(in));
                flowNode = (JSONObject) parser.parse(reader);
            } catch (ParseException ex) {
                return false;
            } catch (IOException ex) {
                return false;
            }

            // read the states
            createEventsMap(events);
            createStateMap(activities);

            // now read the initial event, error handler and flow definitions
            if (parseDefinition(flowNode, controllerType)) {
                if (!createActivities()) {
                    result = false;
                } else {
                    result = true;
                }
            }

            return result;
        }
    }

    /**
     * Same sequence as loadFromAssets, taking the JSON text directly instead of an asset name.
     */
    public boolean loadFromDefinition(
            String definition,
            List<Class<?>> activities,
            List<Class<?>> events,
            String controllerType) {
        synchronized (this) {
            boolean result = false;

            JSONParser parser = new JSONParser();
            JSONObject flowNode = null;

            // read the definition file
            try {
                flowNode = (JSONObject) parser.parse(definition);
            } catch (ParseException e) {
                return false;
            }

            // read the states
            createEventsMap(events);
            createStateMap(activities);

            // now read the initial event, error handler and flow definitions
            if (parseDefinition(flowNode, controllerType)) {
                if (!createActivities()) {
                    result = false;
                } else {
                    result = true;
                }
            }

            return result;
        }
    }
}
