/*
 * Event with an optional application status; debug text shows the runtime class name as Name and
 * Type, so subclasses report themselves.
 */
package com.renlalio.trident.app.core.AppCoreEvents

import com.renlalio.trident.app.core.state.application.ApplicationStatus

open class ACApplicationStateChangeEvent(val applicationStatus: ApplicationStatus?): ACEvent() {
    override var debugDescription: String =
        "\n \t Name: ${this::class.java.simpleName} \n \t Type: ${this::class.java.simpleName} " +
                "\n \t App Status: $applicationStatus \n"
}
