/*
 * Holds one activity's event table and timeout as read from the flow JSON, for the controller and
 * StateActivity to look up transitions.
 */
package com.renlalio.trident.app.frameworks.stateflowcontroller;

import java.util.HashMap;

public class ActivityFlowDefinition {
    final String mName;
    final long mTimeout;

    FlowEvent mEvent;
    StateActivity mState;

    HashMap<String, String> mFlowMap;

    public ActivityFlowDefinition(
            String name,
            long timeout,
            HashMap<String, String> flowMap) {
        mName = name;
        mTimeout = timeout;
        mFlowMap = flowMap;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns null when the event name has no entry, which callers treat as not handled or no
     * transition.
     */
    public String getTargetActivity(String eventName) {
        return mFlowMap.get(eventName);
    }

    public long getTimeout() {
        return mTimeout;
    }
}
