package model

/** What the user types to send the troubleshooting data: the support case and its access code. */
data class TroubleshootingDataRequest(val caseNumber: String, val accessCode: String)
