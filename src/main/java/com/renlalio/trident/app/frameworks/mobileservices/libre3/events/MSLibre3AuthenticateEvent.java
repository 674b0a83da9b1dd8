package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

//
//Libre 3 Events
//
public class MSLibre3AuthenticateEvent extends MSLibre3Event {
}
