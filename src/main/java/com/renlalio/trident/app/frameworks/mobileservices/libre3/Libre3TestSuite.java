/*
 * Declares a final class that has no fields or methods.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

public final class Libre3TestSuite {
    
}
