package com.renlalio.trident.app.frameworks.stateflowcontroller;

import com.renlalio.trident.app.frameworks.mobileservices.MSEvent;

/**
 * An event that drives the activity flows: a mobile-service event, named by its class.
 */
public class FlowEvent extends MSEvent {
}
