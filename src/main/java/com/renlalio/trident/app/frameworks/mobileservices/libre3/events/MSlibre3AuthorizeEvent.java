/*
 * Declares an event type with no fields or methods of its own.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSlibre3AuthorizeEvent extends MSLibre3Event {
}
