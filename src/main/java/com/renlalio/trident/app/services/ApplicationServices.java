/*
 * Gives callers a single accessor for the application's NumeraWebApi service.
 */
package com.renlalio.trident.app.services;

import com.renlalio.trident.app.services.numera.NumeraWebApi;

public interface ApplicationServices {

    NumeraWebApi numeraWebApi();
}
