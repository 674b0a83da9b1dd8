/*
 * Declares no members of its own, so its class alone carries the signal.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3AuthenticationRequiredEvent extends MSLibre3Event {
}
