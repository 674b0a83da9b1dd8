package com.renlalio.trident.app.frameworks.stateflowcontroller;

/**
 * Reserved activity - Switches to the same activity that is already running.
 */
public class _FlowRestart extends StateActivity {
    /**
     * Registered under this name; the controller intercepts it and re-begins the current activity.
     */
    public _FlowRestart(ActivityFlowDefinition flowActivity) {
        super(flowActivity);
    }
}
