/*
 * Lifecycle of an ActivityFlowController: not started, running or stopped.
 */
package com.renlalio.trident.app.frameworks.stateflowcontroller;

public enum FlowControllerState {
    STATE_NOT_STARTED,
    STATE_RUNNING,
    STATE_STOPPED,
}
