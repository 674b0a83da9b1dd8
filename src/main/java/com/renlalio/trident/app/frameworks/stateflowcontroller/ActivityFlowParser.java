/*
 * Turns the activities array of a flow JSON into ActivityFlowDefinition objects keyed by activity
 * name. parse stores the state and event maps supplied by the caller, readActivities checks each
 * entry's name and optional timeout, and readEvents builds its event-to-target table. Every name
 * must already be a key in those maps, and the first invalid entry stops parsing with false.
 */
package com.renlalio.trident.app.frameworks.stateflowcontroller;

import java.util.HashMap;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ActivityFlowParser {
    private static final String logger = "ActivityFlowParser";

    private HashMap<String, ActivityFlowDefinition> mActivities;
    private HashMap<String, Class<?>> mStates;
    private HashMap<String, Class<?>> mEvents;

    /**
     * A missing activities array, an unknown activity name or a missing eventFlows array rejects
     * the whole definition; a later entry with the same name replaces the earlier one.
     */
    private boolean readActivities(JSONObject node) {
        JSONArray activities = (JSONArray) node.get("activities");
        if (activities == null) {
            return false;
        }

        for (Object activity : activities) {
            JSONObject aDef = (JSONObject) activity;
            String activityName = (String) aDef.get("activity");
            if (activityName == null || mStates.get(activityName) == null) {
                return false;
            }

            // The timeout defaults to 0 when absent; json-simple yields integers as Long, so a
            // fractional value fails the cast with ClassCastException.
            Object item = aDef.get("timeout");
            long timeout = 0;
            if (item != null) {
                timeout = ((Long) item).longValue();
            }

            JSONArray eventFlows = (JSONArray) aDef.get("eventFlows");
            if (eventFlows == null) {
                return false;
            }

            HashMap<String, String> flowMap = readEvents(activityName, eventFlows);
            if (flowMap == null) {
                return false;
            }

            ActivityFlowDefinition def =
                    new ActivityFlowDefinition(activityName, timeout, flowMap);

            mActivities.put(activityName, def);
        }

        return true;
    }

    /**
     * Each element is an object whose first key is an event name and whose value is the target
     * activity, for example MSLibre3Event mapped to _FlowEnd. Only the first key is read; an empty
     * object, an unknown event or an unknown target yields null.
     */
    private HashMap<String, String> readEvents(String actName, JSONArray eventsNode) {
        HashMap<String, String> flowMap = new HashMap<>();

        for (Object event : eventsNode) {
            JSONObject eventNode = (JSONObject) event;

            Set keySet = eventNode.keySet();
            Object[] keys = keySet.toArray();
            if (keys.length < 1) {
                return null;
            }
            String eventName = keys[0].toString();
            if (eventName == null) {
                return null;
            }

            if (!mEvents.containsKey(eventName)) {
                return null;
            }

            String targetState = (String) eventNode.get(eventName);
            if (targetState == null) {
                return null;
            }

            if (!mStates.containsKey(targetState)) {
                return null;
            }

            // A repeated event name keeps the last target.
            flowMap.put(eventName, targetState);
        }

        return flowMap;
    }

    public HashMap<String, ActivityFlowDefinition> getActivities() {
        return mActivities;
    }

    /**
     * Starts each call with a fresh activities map; on failure that map keeps the entries read
     * before the bad one.
     */
    public boolean parse(
            JSONObject node,
            HashMap<String, Class<?>> stateMap,
            HashMap<String, Class<?>> eventMap) {
        mStates = stateMap;
        mEvents = eventMap;

        mActivities = new HashMap<>();
        if (!readActivities(node)) {
            return false;
        }

        return true;
    }

}
