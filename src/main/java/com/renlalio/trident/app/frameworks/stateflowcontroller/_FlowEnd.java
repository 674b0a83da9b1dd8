package com.renlalio.trident.app.frameworks.stateflowcontroller;

/**
 * Reserved activity - stops the flow controller.
 */
public class _FlowEnd extends StateActivity {
    /**
     * Registered under this name; the controller intercepts it and calls stop().
     */
    public _FlowEnd(ActivityFlowDefinition flowActivity) {
        super(flowActivity);
    }
}
