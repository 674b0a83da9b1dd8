package com.renlalio.trident.app.frameworks.stateflowcontroller;

import com.renlalio.trident.app.frameworks.mobileservices.MSEvent;

/**
 * An event the flow controller routes between activities, by name. The mobile-service events
 * (MSLibre3Event) are flow events, and the app receives them as MSEvents.
 */
public class FlowEvent extends MSEvent {
}
