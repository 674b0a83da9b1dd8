/*
 * Empty event subclass; only the class itself distinguishes it.
 */
package com.renlalio.trident.app.upload.libreView;

public final class LVTriggerUploadEvent extends LVEvent {}
