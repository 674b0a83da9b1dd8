/*
 * Base class for flow states: ActivityFlowController calls begin when it enters the activity, end
 * when it leaves, and handle for each event. Subclasses call the protected final helpers to ask
 * the controller for a mapped transition, the error handler's transition or the unhandled-event
 * handler's transition.
 */
package com.renlalio.trident.app.frameworks.stateflowcontroller;

public abstract class StateActivity {

    private static final String logger = "StateFlowController";

    private ActivityFlowDefinition mDefinition;

    public static final String MSG_EVENT_NOT_HANDLED_BY_ACTIVITY =
            "Event \'%1$s\' not handled by activity \'%2$s\'";

    public StateActivity(ActivityFlowDefinition flowActivity) {
        mDefinition = flowActivity;
    }

    public StateActivity(Object flowActivity) {
        this((ActivityFlowDefinition) flowActivity);
    }

    /**
     * The default accepts entry; an override returning false makes the controller's activity
     * switch report failure.
     */
    public boolean begin(ActivityFlowController controller, long timeout) {
        return true;
    }

    public void end(ActivityFlowController controller) {
        return;
    }

    /**
     * Reports only whether this activity's table maps the event's name; it does not move the flow.
     */
    public boolean handle(ActivityFlowController controller, FlowEvent fEvent) {
        boolean bHandled = false;

        // check if the event is defined in mapping for this activity
        String targetActivity = mDefinition.getTargetActivity(fEvent.getName());

        if (targetActivity != null) {
            bHandled = true;
        }

        return bHandled;
    }

    protected final boolean handleUnhandledEvent(ActivityFlowController controller, FlowEvent fEvent) {
        return controller.handleUnhandledEvent(fEvent);
    }

    protected final boolean switchOnError(ActivityFlowController controller, FlowEvent fEvent) {
        return controller.switchOnError(fEvent);
    }

    protected final boolean switchOnEvent(ActivityFlowController controller, FlowEvent fEvent) {
        return controller.switchOnEvent(fEvent);
    }
}
