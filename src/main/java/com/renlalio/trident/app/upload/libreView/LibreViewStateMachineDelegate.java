/*
 * Callback receiving a state machine with its old and new states.
 */
package com.renlalio.trident.app.upload.libreView;

public interface LibreViewStateMachineDelegate {

    void stateMachine(LibreViewStateMachine machine, LibreViewUploadState oldState,LibreViewUploadState newState);
}
