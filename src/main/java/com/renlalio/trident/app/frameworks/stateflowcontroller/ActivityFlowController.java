package com.renlalio.trident.app.frameworks.stateflowcontroller;

import com.renlalio.trident.app.frameworks.mobileservices.MSEvent;

/**
 * Runs one StateMachineDefinition. It keeps the current activity plus optional error and
 * unhandled-event activities, and routes events between them. Every public state change except
 * switchOnError locks on this.
 */
public class ActivityFlowController {

    private static final String FLOW_CONTINUE = "_FlowContinue";
    private static final String FLOW_END = "_FlowEnd";
    private static final String FLOW_RESTART = "_FlowRestart";

    private static final String logger = "StateFlowController";

    private String mDefinitionFile;

    private StateMachineDefinition mFlowDefinition;

    private Object mDeviceContext;

    private StateActivity mCurrentActivity = null;
    private StateActivity mErrorActivity = null;
    private StateActivity mUnhandledActivity = null;

    private ActivityFlowDefinition mCurrentDefinition = null;
    private ActivityFlowDefinition mErrorDefinition = null;
    private ActivityFlowDefinition mUnhandledDefinition = null;

    private FlowControllerState mCurrentState = FlowControllerState.STATE_NOT_STARTED;

    public ActivityFlowController(StateMachineDefinition flowDefn) {
        mFlowDefinition = flowDefn;
    }

    private boolean setActivity(String activityName,
                                boolean firstActivity) {
        synchronized (this) {
            boolean err = false;

            // With no current activity there is nothing to end, so the switch is treated as the
            // first one.
            if (mCurrentActivity == null) {
                firstActivity = true;
            }

            StateActivity activity =
                    mFlowDefinition.getActivity(activityName);
            // Both the instance and its definition must exist. On either miss the current activity
            // is left as it was.
            if (activity == null) {
                return false;
            }

            ActivityFlowDefinition mFlowActivity =
                    mFlowDefinition.getActivityDefinition(activityName);
            if (mFlowActivity == null) {
                return false;
            }

            // end the current activity
            if (!firstActivity) {
                // The old activity is ended while it is still current, before the new one is
                // installed.
                mCurrentActivity.end(this);
            }

            mCurrentActivity = activity;
            mCurrentDefinition = mFlowActivity;

            // If begin fails, the new activity stays current; only the return value reports the
            // failure.
            if (!activity.begin(this, mFlowActivity.getTimeout())) {
                err = true;
            }

            return !err;
        }
    }

    public Object getDeviceContext() {
        return mDeviceContext;
    }

    public FlowControllerState getState() {
        return mCurrentState;
    }

    /**
     * Passes an event to the activities of this controller.
     */
    public void handleEvent(FlowEvent appEvent) {
        synchronized (this) {
            boolean result = false;

            // Events are dropped before start, after stop and after suspend.
            if (mCurrentActivity == null) {
                return;
            }

            /*
             * If there is an error handling activity, let that activity handle the event. if
             * it does not handle the event, send it to current activity.
             *
             * If current activity does not handle the event as well, transition to the
             * unhandled events activity for handling.
             *
             */
            if (mErrorActivity != null) {
                result = mErrorActivity.handle(this, appEvent);
                if (result) {
                    return;
                }
            }

            result = mCurrentActivity.handle(this, appEvent);
            if (result) {
                return;
            }

            if (mUnhandledActivity != null) {
                mUnhandledActivity.handle(this, appEvent);
            }
        }
    }

    public boolean handleAppEvent(MSEvent appEvent, Object context) {
        boolean bResult = false;

        return bResult;
    }

    /**
     * This method is called by the StateMachine activity when the event does
     * not have a mapping in the defined flow for the current activity
     */
    public boolean handleUnhandledEvent(FlowEvent event) {
        synchronized (this) {
            String nextActivity;

            // If there is unhandled event handling activity,
            // consider the event handled - switch activity.
            if (mUnhandledActivity == null) {
                return false;
            }

            // Unhandled-event mappings are keyed by event.getName().
            nextActivity = mUnhandledDefinition.getTargetActivity(event.getName());
            if (nextActivity == null) {
                return false;
            }

            // Reserved targets are acted on here and never reach setActivity.
            if (nextActivity.equals(FLOW_CONTINUE)) {
                // continue processing - but we already came from an activity
                // we don't have any idea where we came from
                // Anyway, we can simply send it to the current activity
                // for further handling.
                return true;
            }

            if (nextActivity.equals(FLOW_RESTART)) {
                // restart the current activity
                return mCurrentActivity.begin(this, mCurrentDefinition.getTimeout());
            }

            if (nextActivity.equals(FLOW_END)) {
                // stop() returns false if the controller is already stopped.
                return stop();
            }

            // Activities usually call back here from inside handle() on the same thread. Java
            // monitors are reentrant, so this does not deadlock.
            return setActivity(nextActivity, false);
        }
    }

    public void setDeviceContext(Object deviceContext) {
        mDeviceContext = deviceContext;
    }

    /**
     * @param startActivity Activity name to start from, or null to start from
     *                      the initial activity of the state machine definition.
     */
    public boolean start(String startActivity) {
        synchronized (this) {
            if (mFlowDefinition == null) {
                return false;
            }

            String errorActivityName, unhandledActivityName;

            errorActivityName = mFlowDefinition.getErrorHandlerActivityName();
            unhandledActivityName = mFlowDefinition.getUnhandledEventHandlerName();

            // A null argument falls back to initialActivity from the definition.
            if (startActivity == null) {
                startActivity = mFlowDefinition.getInitialActivityName();
            }

            // A named error or unhandled activity must resolve to both an instance and a
            // definition. Otherwise start fails before mCurrentState changes.
            if (errorActivityName != null) {
                mErrorActivity = mFlowDefinition.getActivity(errorActivityName);
                if (mErrorActivity == null) {
                    return false;
                }

                mErrorDefinition = mFlowDefinition.getActivityDefinition(errorActivityName);
                if (mErrorDefinition == null) {
                    return false;
                }
            }

            if (unhandledActivityName != null) {
                mUnhandledActivity = mFlowDefinition.getActivity(unhandledActivityName);

                if (mUnhandledActivity == null) {
                    return false;
                }

                mUnhandledDefinition = mFlowDefinition.getActivityDefinition(unhandledActivityName);
                if (mUnhandledDefinition == null) {
                    return false;
                }
            }

            // Set to RUNNING before the first begin, so the starting activity sees a running
            // controller.
            mCurrentState = FlowControllerState.STATE_RUNNING;

            if (!setActivity(startActivity, true)) {
                mCurrentState = FlowControllerState.STATE_STOPPED;
                return false;
            }

            return true;
        }
    }

    public boolean stop() {
        synchronized (this) {
            // A second stop returns false. Stopping a controller that was never started returns
            // true.
            if (mCurrentState == FlowControllerState.STATE_STOPPED) {
                return false;
            }

            if (mCurrentActivity != null) {
                mCurrentActivity.end(this);
            }

            mCurrentActivity = null;
            mCurrentDefinition = null;
            mUnhandledActivity = null;

            mCurrentState = FlowControllerState.STATE_STOPPED;

            return true;
        }
    }

    /**
     * Drops the current activity without calling end, and leaves mCurrentState as it is. Events
     * are ignored until the next start, which then treats its activity as the first.
     */
    public void suspend() {
        synchronized (this) {
            mCurrentActivity = null;
        }
    }

    public boolean switchOnError(FlowEvent event) {
        if (mErrorActivity == null) {
            // no error activity defined to handle the error. fail.
            return false;
        }

        // Keyed by event.getName() and looked up in the error handler's own definition.
        String nextActivity = mErrorDefinition.getTargetActivity(event.getName());
        if (nextActivity == null) {
            return false;
        }

        if (nextActivity.equals(FLOW_CONTINUE)) {
            // continue processing - but we already came from an activity
            // we don't have any idea where we came from
            // Anyway, we can simply send it to the current activity
            // for further handling.
            return true;
        }

        if (nextActivity.equals(FLOW_RESTART)) {
            // restart the current activity
            return mCurrentActivity.begin(this, mCurrentDefinition.getTimeout());
        }

        if (nextActivity.equals(FLOW_END)) {
            return stop();
        }

        return setActivity(nextActivity, false);
    }

    /**
     * This method is called by the StateActivity to transition to next activity,
     * as defined in the mCurrentDefinition
     */
    public boolean switchOnEvent(FlowEvent fEvent) {
        synchronized (this) {
            if (mCurrentActivity == null) {
                return false;
            }

            //
            // Switch to a different state based in the current definition.
            //
            String activityName = mCurrentDefinition.getTargetActivity(fEvent.getClass().getSimpleName());
            if (activityName == null) {
                return false;
            }

            if (activityName.equals(FLOW_CONTINUE)) {
                // continue processing - but we already came from an activity
                // we don't have any idea where we came from
                // Anyway, we can simply send it to the current activity
                // for further handling.
                return true;
            }

            if (activityName.equals(FLOW_RESTART)) {
                // restart the current activity
                return mCurrentActivity.begin(this, mCurrentDefinition.getTimeout());
            }

            if (activityName.equals(FLOW_END)) {
                return stop();
            }

            return setActivity(activityName, false);
        }
    }
}
