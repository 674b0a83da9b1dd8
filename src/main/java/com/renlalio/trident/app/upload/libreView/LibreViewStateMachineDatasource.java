/*
 * Reports, for a given state machine, how many uploads remain.
 */
package com.renlalio.trident.app.upload.libreView;

public interface LibreViewStateMachineDatasource {

    int numberOfRemainingUploads(LibreViewStateMachine stateMachine);
}
