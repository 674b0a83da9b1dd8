package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

/**
 * Event class with an empty body, recognised by type alone.
 */
public class MSLibre3ChallengeDataSentEvent extends MSLibre3Event {
}
