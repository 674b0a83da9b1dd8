/*
 * Holds the flow definitions for Libre3 sensor sessions as JSON text and returns one by flow id.
 * The single definition names a starting activity and an error-handling activity. For each
 * activity it lists event-name to next-activity pairs, so the next step depends on both the
 * current activity and the event received. The main path starts at connect and reaches realtime
 * readings in one of two ways: through plain notification setup, or through security
 * notifications, authentication and authorization. Several activities send
 * MSLibre3RetryConnectEvent back to connect.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3

/**
 * Security has two routes. From CheckAuthentication, MSLibre3AuthenticationRequiredEvent starts
 * the certificate and ephemeral exchange, which ends at FinalizeAuthentication and then joins
 * StartAuthorization on MSLibre3ECDHCompleteEvent. MSLibre3AuthorizationRequiredEvent goes to
 * StartAuthorization directly. Both routes end at FinalizeAuthorization, which reaches
 * GetRealtimeReadings on MSLibre3NotificationEnabledEvent.
 */
object Libre3AppFlows {
    /**
     * Key of the only entry in controlFlows, so getFlowDefinition returns JSON text for this id.
     */
    const val LIBRE3_APP_FLOW = "Libre3_Sensor_1"
    /**
     * No entry in controlFlows uses this id, so as the map stands getFlowDefinition returns null
     * for it.
     */
    const val LIBRE3_TEST_FLOW = "Libre3TestFlow_1"

            @JvmStatic
            fun getFlowDefinition(flowId: String): String? {
                return controlFlows.get(flowId)
            }


            /**
             * Each value is one JSON document assembled from string pieces joined with +, so every
             * quote must stay escaped and every activity object except the last must end with a
             * comma before the closing ]}. An event name can lead to different activities
             * depending on where it arrives. For example, MSLibre3CommandSentEvent moves
             * StartAuthentication to LoadCertificate but moves StartAuthorization to
             * WaitChallengeLoad. Likewise, MSLibre3CertificateReadEvent moves ReadCertificate to
             * ValidateCertificate but moves ReadPatchEphemeral to FinalizeAuthentication. Some
             * events target _FlowContinue, a name that matches no activity in the list.
             */
            private val controlFlows = mapOf(
                LIBRE3_APP_FLOW to
                "{\"flowControllerVersion\":\"1.0\",\"controllerType\":\"Libre3Sensor\",\"initialActivity\":\"libre3ActivityConnect\",\"errorHandler\":\"libre3ActivityError\",\"activities\":[" +
                        "{\"activity\":\"libre3ActivityScanSensor\",\"eventFlows\":[{\"MSLibre3DeviceFoundEvent\":\"libre3ActivityConnect\"},{\"MSLibre3ScanError\":\"_FlowContinue\"}]}," +
                        "{\"activity\":\"libre3ActivityConnect\",\"eventFlows\":[{\"MSLibre3SecuredConnectedEvent\":\"libre3ActivityEnableSecurityNotifications\"},{\"MSLibre3ConnectedEvent\":\"libre3ActivityEnableNotification\"}]}," +
                        "{\"activity\":\"libre3ActivityEnableSecurityNotifications\",\"eventFlows\":[{\"MSLibre3SecurityNotificationsEnabledEvent\":\"libre3ActivityCheckAuthentication\"},{\"MSLibre3RealtimeReadingEvent\":\"_FlowContinue\"},{\"MSLibre3RetryConnectEvent\":\"libre3ActivityConnect\"}]}," +
                        "{\"activity\":\"libre3ActivityEnableNotification\",\"eventFlows\":[{\"MSLibre3NotificationEnabledEvent\":\"libre3ActivityGetRealtimeReadings\"},{\"MSLibre3RealtimeReadingEvent\":\"_FlowContinue\"},{\"MSLibre3RetryConnectEvent\":\"libre3ActivityConnect\"}]}," +
                        "{\"activity\":\"libre3ActivityCheckAuthentication\",\"eventFlows\":[{\"MSLibre3AuthenticationRequiredEvent\":\"libre3ActivityStartAuthentication\"},{\"MSLibre3AuthorizationRequiredEvent\":\"libre3ActivityStartAuthorization\"}]}," +
                        "{\"activity\":\"libre3ActivityStartAuthentication\",\"eventFlows\":[{\"MSLibre3CommandSentEvent\":\"libre3ActivityLoadCertificate\"}]}," +
                        "{\"activity\":\"libre3ActivityLoadCertificate\",\"eventFlows\":[{\"MSLibre3CommandSentEvent\":\"libre3ActivitySendCertificate\"}]}," +
                        "{\"activity\":\"libre3ActivitySendCertificate\",\"eventFlows\":[{\"MSLibre3CertificateSentEvent\":\"libre3ActivitySendCertificateLoadDone\"}]}," +
                        "{\"activity\":\"libre3ActivitySendCertificateLoadDone\",\"eventFlows\":[{\"MSLibre3CommandSentEvent\":\"libre3ActivityWaitCertificateAcceptance\"}]}," +
                        "{\"activity\":\"libre3ActivityWaitCertificateAcceptance\",\"eventFlows\":[{\"MSLibre3CertificateAcceptedEvent\":\"libre3ActivityGetCertificate\"}]}," +
                        "{\"activity\":\"libre3ActivityGetCertificate\",\"eventFlows\":[{\"MSLibre3CommandSentEvent\":\"libre3ActivityWaitCertificateReady\"}]}," +
                        "{\"activity\":\"libre3ActivityWaitCertificateReady\",\"eventFlows\":[{\"MSLibre3CertificateReadyEvent\":\"libre3ActivityReadCertificate\"}]}," +
                        "{\"activity\":\"libre3ActivityReadCertificate\",\"eventFlows\":[{\"MSLibre3CertificateReadEvent\":\"libre3ActivityValidateCertificate\"}]}," +
                        "{\"activity\":\"libre3ActivityValidateCertificate\",\"eventFlows\":[{\"MSLibre3CommandSentEvent\":\"libre3ActivitySendEphemeral\"}]}," +
                        "{\"activity\":\"libre3ActivitySendEphemeral\",\"eventFlows\":[{\"MSLibre3CertificateSentEvent\":\"libre3ActivitySendEphemeralDone\"}]}," +
                        "{\"activity\":\"libre3ActivitySendEphemeralDone\",\"eventFlows\":[{\"MSLibre3CommandSentEvent\":\"libre3ActivityPatchEphemeralWait\"}]}," +
                        "{\"activity\":\"libre3ActivityPatchEphemeralWait\",\"eventFlows\":[{\"MSLibre3EphemeralReadyEvent\":\"libre3ActivityReadPatchEphemeral\"}]}," +
                        "{\"activity\":\"libre3ActivityReadPatchEphemeral\",\"eventFlows\":[{\"MSLibre3CertificateReadEvent\":\"libre3ActivityFinalizeAuthentication\"}]}," +
                        "{\"activity\":\"libre3ActivityFinalizeAuthentication\",\"eventFlows\":[{\"MSLibre3ECDHCompleteEvent\":\"libre3ActivityStartAuthorization\"}]}," +
                        "{\"activity\":\"libre3ActivityStartAuthorization\",\"eventFlows\":[{\"MSLibre3CommandSentEvent\":\"libre3ActivityWaitChallengeLoad\"}]}," +
                        "{\"activity\":\"libre3ActivityWaitChallengeLoad\",\"eventFlows\":[{\"MSLibre3ChallengeLoadDoneEvent\":\"libre3ActivityReadR1\"}]}," +
                        "{\"activity\":\"libre3ActivityReadR1\",\"eventFlows\":[{\"MSLibre3ChallengeDataReadEvent\":\"libre3ActivitySendChallengeResponse\"}]}," +
                        "{\"activity\":\"libre3ActivitySendChallengeResponse\",\"eventFlows\":[{\"MSLibre3ChallengeDataSentEvent\":\"libre3ActivitySendChallengeLoadDone\"}]}," +
                        "{\"activity\":\"libre3ActivitySendChallengeLoadDone\",\"eventFlows\":[{\"MSLibre3CommandSentEvent\":\"libre3ActivityWaitPatchChallengeLoadDone\"}]}," +
                        "{\"activity\":\"libre3ActivityWaitPatchChallengeLoadDone\",\"eventFlows\":[{\"MSLibre3ChallengeLoadDoneEvent\":\"libre3ActivityReadPatchChallengeResponse\"}]}," +
                        "{\"activity\":\"libre3ActivityReadPatchChallengeResponse\",\"eventFlows\":[{\"MSLibre3ChallengeDataReadEvent\":\"libre3ActivityFinalizeAuthorization\"}]}," +
                        "{\"activity\":\"libre3ActivityFinalizeAuthorization\",\"eventFlows\":[{\"MSLibre3RealtimeReadingEvent\":\"_FlowContinue\"},{\"MSLibre3NotificationEnabledEvent\":\"libre3ActivityGetRealtimeReadings\"}]}," +
                        "{\"activity\":\"libre3ActivityGetRealtimeReadings\",\"eventFlows\":[{\"MSLibre3RealtimeReadingEvent\":\"_FlowContinue\"},{\"MSLibre3HistoricalReadingEvent\":\"_FlowContinue\"},{\"MSLibre3HistoricalReadingEndEvent\":\"_FlowContinue\"},{\"MSLibre3FastDataEvent\":\"_FlowContinue\"},{\"MSLibre3RetryConnectEvent\":\"libre3ActivityConnect\"}]}," +
                        "{\"activity\":\"libre3ActivityError\",\"eventFlows\":[{\"MSLibre3RetryConnectEvent\":\"libre3ActivityConnect\"},{\"MSLibre3SecurityErrorEvent\":\"libre3ActivityDisconnect\"}]}," +
                        "{\"activity\":\"libre3ActivityDisconnect\",\"eventFlows\":[{\"MSLibre3RetryConnectEvent\":\"libre3ActivityConnect\"}]}," +
                        "{\"activity\":\"libre3ActivityCloseDevice\",\"eventFlows\":[{\"MSLibre3RetryConnectEvent\":\"libre3ActivityConnect\"}]}," +
                        "{\"activity\":\"libre3ActivityGetEventLog\",\"eventFlows\":[{\"MSLibre3HistoricalReadingEvent\":\"_FlowContinue\"},{\"MSLibre3RealtimeReadingEvent\":\"_FlowContinue\"},{\"MSLibre3FactoryDataEvent\":\"_FlowContinue\"},{\"MSLibre3HistoricalReadingEvent\":\"_FlowContinue\"},{\"MSLibre3HistoricalReadingEndEvent\":\"_FlowContinue\"},{\"MSLibre3EventLogEvent\":\"_FlowContinue\"},{\"MSLibre3FastDataEvent\":\"_FlowContinue\"},{\"MSLibre3EventLogEndEvent\":\"libre3ActivityGetRealtimeReadings\"}]}" +
                        "]}"
            )
}
