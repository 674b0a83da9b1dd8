package com.renlalio.trident.app.frameworks.stateflowcontroller;

/**
 * Reserved activity - the flow continues in the current activity.
 */
public class _FlowContinue extends StateActivity {
    /**
     * Registered under this name so flows can target it; the controller intercepts it.
     */
    public _FlowContinue(ActivityFlowDefinition flowActivity) {
        super(flowActivity);
    }
}
