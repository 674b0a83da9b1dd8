package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

/**
 * Adds nothing to its parent; its type is the only information.
 */
public class MSLibre3ChallengeLoadDoneEvent extends MSLibre3Event {
}
