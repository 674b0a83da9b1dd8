/*
 * Builds a batch of synthetic realtime glucose reading events from one real reading and appends
 * them to a list supplied by the caller, then logs the lookup table and every event in that list.
 * addBLEReadings is the only public entry, and it acts only when the reading's life count equals
 * highValue. It copies most fields from that reading into each new event and takes the life count
 * and glucose value from a fixed table keyed 1 to 29. The private print helpers dispatch each list
 * element by type to a formatter that writes one log message through MSLog.g.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3

import banner.RangeStatus

import com.renlalio.trident.app.frameworks.core.HexDump
import com.renlalio.trident.app.frameworks.mobileservices.MSLog
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ConnectedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3Event
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3RealtimeReadingEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SecuredConnectedEvent

import java.time.Instant
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

class Libre3BLESensorTest {

    private fun printMSLibre3ConnectedEvent(index: Int,msLibre3ConnectedEvent: MSLibre3ConnectedEvent) {
        val time = msLibre3ConnectedEvent.time
        val serialNumber = msLibre3ConnectedEvent.serialNumber
        val deviceAddress = msLibre3ConnectedEvent.deviceAddress
        val rssi = msLibre3ConnectedEvent.rssi

        MSLog.g("Libre3BLESensorTest", "printMSLibre3ConnectedEvent rssiCompletionEventList[${index}] is MSLibre3ConnectedEvent\ntime: ${time}\nserialNumber: ${serialNumber}\ndeviceAddress: ${deviceAddress}\nrssi: ${rssi}")
    }

    /**
     * Copies every field of the reading event into locals and writes them as one multi-line log
     * message, with one name: value pair per line.
     */
    private fun printMSLibre3RealtimeReadingEvent(index: Int, msLibre3RealtimeReadingEvent: MSLibre3RealtimeReadingEvent) {
        val serialNumber = msLibre3RealtimeReadingEvent.serialNumber
        val lifeCount = msLibre3RealtimeReadingEvent.lifeCount
        val localTime = msLibre3RealtimeReadingEvent.localTime
        val trend = msLibre3RealtimeReadingEvent.trend
        val valueMgDl = msLibre3RealtimeReadingEvent.valueMgDl
        val rateOfChange = msLibre3RealtimeReadingEvent.rateOfChange
        val dqFlag = msLibre3RealtimeReadingEvent.dqFlag
        val rawData = msLibre3RealtimeReadingEvent.rawData
        // The raw bytes are logged as hex text under the label fastData.
        val hexString = HexDump.getHexString(rawData)
        val actionable = msLibre3RealtimeReadingEvent.isActionable
        val sensorCondition = msLibre3RealtimeReadingEvent.sensorCondition
        val glycemicAlarm = msLibre3RealtimeReadingEvent.glycemicAlarm
        val historicLifeCount = msLibre3RealtimeReadingEvent.historicLifeCount
        val resultRange = msLibre3RealtimeReadingEvent.resultRange
        val temperatureRange = msLibre3RealtimeReadingEvent.temperatureRange
        val historicDqFlag = msLibre3RealtimeReadingEvent.historicDQFlag
        val historicValueMgDl = msLibre3RealtimeReadingEvent.historicValueMgDl
        val uncappedValueMgDl = msLibre3RealtimeReadingEvent.uncappedValueMgDl
        val uncappedHistoricValueMgDl = msLibre3RealtimeReadingEvent.uncappedHistoricValueMgDl
        val backFillInProgress = msLibre3RealtimeReadingEvent.backFillInProgress
        val projectedGlucose = msLibre3RealtimeReadingEvent.projectedGlucose
        val temperature = msLibre3RealtimeReadingEvent.temperature
        val userResultRange = msLibre3RealtimeReadingEvent.userResultRange
        val skipped = msLibre3RealtimeReadingEvent.skipped

        MSLog.g("Libre3BLESensorTest", "printMSLibre3RealtimeReadingEvent rssiCompletionEventList[${index}] is MSLibre3RealtimeReadingEvent\nserialNumber: ${serialNumber}\nlifeCount: ${lifeCount}\nlocalTime: ${localTime}\ntrend: ${trend}\nvalueMgDl: ${valueMgDl}\nrateOfChange: ${rateOfChange}\ndqFlag: ${dqFlag}\nfastData: ${hexString}\nactionable: ${actionable}\nsensorCondition: ${sensorCondition}\nglycemicAlarm: ${glycemicAlarm}\nhistoricLifeCount: ${historicLifeCount}\nresultRange: ${resultRange}\ntemperatureRange: ${temperatureRange}\nhistoricDQFlag: ${historicDqFlag}\nhistoricValueMgDl: ${historicValueMgDl}\nuncappedValueMgDl: ${uncappedValueMgDl}\nuncappedHistoricValueMgDl: ${uncappedHistoricValueMgDl}\nbackFillInProgress: ${backFillInProgress}\nprojectedGlucose: ${projectedGlucose}\ntemperature: ${temperature}\nuserResultRange: ${userResultRange}\nskipped: ${skipped}")
    }

    private fun printMSLibre3SecuredConnectedEvent(index: Int, msLibre3SecuredConnectedEvent: MSLibre3SecuredConnectedEvent) {
        val time = msLibre3SecuredConnectedEvent.time
        val serialNumber = msLibre3SecuredConnectedEvent.serialNumber
        val deviceAddress = msLibre3SecuredConnectedEvent.deviceAddress
        val rssi = msLibre3SecuredConnectedEvent.rssi

        MSLog.g("Libre3BLESensorTest", "printMSLibre3SecuredConnectedEvent rssiCompletionEventList[${index}] is MSLibre3SecuredConnectedEvent\ntime: ${time}\nserialNumber: ${serialNumber}\ndeviceAddress: ${deviceAddress}\nrssi: ${rssi}")
    }

    /**
     * Logs entries for keys 1 through size, which assumes the keys run contiguously from 1; a
     * missing key in that range logs null. Key 1 logs as (114, 114) to Pair(114, 114), // (114,
     * 114).
     */
    private fun printMap(ccMap: Map<Int, Pair<Int, Int>>) {
        val sb = StringBuilder()
        sb.append("printMap size ${ccMap.size}\n")

        // Iterate over the range 1 to the size of the map and print the elements in that order
        for (i in 1..ccMap.size) {
            val reading = ccMap[i]
            val lifeCount = ccMap[i]?.first
            val glucoseReading = ccMap[i]?.second
            sb.append("$reading to Pair($lifeCount, $glucoseReading), // ${ccMap[i]}\n")
        }
        MSLog.g("Libre3BLESensorTest", sb.toString())
    }

    /**
     * Logs the list size, then each element with a 1-based index, so the first event appears as
     * [1].
     */
    private fun printRssiCompletionEventList(ccMap: Map<Int, Pair<Int, Int>>, rssiCompletionEventList: List<MSLibre3Event>) {
        MSLog.g("Libre3BLESensorTest", "printRssiCompletionEventList size ${rssiCompletionEventList.size}")

        var index = 0

        rssiCompletionEventList.forEach { msLibre3Event ->
            index += 1

            // Branches are tested top to bottom and the first matching type wins; any other type
            // is logged as unmatched.
            when (msLibre3Event) {
                is MSLibre3SecuredConnectedEvent -> {
                    printMSLibre3SecuredConnectedEvent(index, msLibre3Event)
                }
                is MSLibre3ConnectedEvent -> {
                    printMSLibre3ConnectedEvent(index, msLibre3Event)
                }
                is MSLibre3RealtimeReadingEvent -> {
                    printMSLibre3RealtimeReadingEvent(index, msLibre3Event)
                }
                else -> {
                    MSLog.g("Libre3BLESensorTest", "printRssiCompletionEventList rssiCompletionEventList[${index}] ERROR list item ${index} does not match any type")
                }
            }
        }
    }

    /**
     * Appends events to rssiCompletionEventList, changing the caller's list; nothing is returned.
     * Apart from the life count and glucose value, every event copies its fields from reading, so
     * all events in one batch share trend, temperature, fastData and the rest.
     */
    fun addBLEReadings(
        rssiCompletionEventList: MutableList<MSLibre3Event>,
        reading: ABT_GlucoseData,
        serialNumber: String,
        userResultRange: RangeStatus,
        isWaitingForPatchStatus: AtomicBoolean,
        isFromPatch: Boolean,
        lowValue: Int,
        highValue: Int
    ) {
        MSLog.g(
            "Libre3BLESensorTest", "addBLEReadings"
        )
        MSLog.g(
            "Libre3BLESensorTest", "addBLEReadings lowValue ${lowValue} highValue ${highValue} reading lc ${reading.lifeCount}"
        )

        // Each key holds a life count equal to its glucose value, in this order: 114 to 111, 90 to
        // 86, 110 to 106, 95 to 91, then 105 to 96.
        val ccMap: Map<Int, Pair<Int, Int>> = mapOf(
            1 to Pair(114, 114),
            2 to Pair(113, 113),
            3 to Pair(112, 112),
            4 to Pair(111, 111),
            5 to Pair(90, 90),
            6 to Pair(89, 89),
            7 to Pair(88, 88),
            8 to Pair(87, 87),
            9 to Pair(86, 86),
            10 to Pair(110, 110),
            11 to Pair(109, 109),
            12 to Pair(108, 108),
            13 to Pair(107, 107),
            14 to Pair(106, 106),
            15 to Pair(95, 95),
            16 to Pair(94, 94),
            17 to Pair(93, 93),
            18 to Pair(92, 92),
            19 to Pair(91, 91),
            20 to Pair(105, 105),
            21 to Pair(104, 104),
            22 to Pair(103, 103),
            23 to Pair(102, 102),
            24 to Pair(101, 101),
            25 to Pair(100, 100),
            26 to Pair(99, 99),
            27 to Pair(98, 98),
            28 to Pair(97, 97),
            29 to Pair(96, 96)
        )

        // For any other life count the list is left untouched and only the two messages above are
        // logged.
        if (reading.lifeCount == highValue) { // Check only during the most recent call

            val now = Instant.now()

            // Map keys start at 1; the fallback value counts up from lowValue
            var counter = lowValue
            // Runs highValue - lowValue times. If highValue is not above lowValue the range is
            // empty, so no events are added, but the map and list are still printed. For example,
            // lowValue 100 and highValue 120 give 20 passes over keys 1 to 20.
            for (index in 1..(highValue - lowValue)) {

                // Past key 29 the table has no entry, so the counter supplies both values. With
                // lowValue 100, key 30 gets 129.
                val lifeCount = ccMap[index]?.first ?: counter
                val glucoseReading = ccMap[index]?.second ?: counter

                // The event time is now minus (highValue - life count) × 10 ms, so with highValue
                // 120, key 1 (life count 114) is 60 ms earlier. The argument built from
                // isWaitingForPatchStatus, which is read on each pass, or isFromPatch is true if
                // either is true. The last argument is always true.
                val libre3RealTimeReadingEvent = MSLibre3RealtimeReadingEvent(
                    serialNumber,
                    lifeCount,
                    Date.from(now.minusMillis(10 * (highValue - lifeCount).toLong())),
                    glucoseReading,
                    reading.trend,
                    reading.rateOfChange,
                    reading.dqError.toInt(),
                    reading.actionableStatus == 1,
                    reading.sensorCondition,
                    reading.glycemicAlarmStatus,
                    reading.historicalLifeCount,
                    reading.historicalReading,
                    reading.historicalReadingDQError.toInt(),
                    reading.resultRangeStatus,
                    reading.temperatureStatus,
                    reading.temperature,
                    reading.projectedGlucose,
                    reading.fastData,
                    reading.uncappedCurrentMgDl,
                    reading.uncappedHistoricMgDl,
                    isWaitingForPatchStatus.get() || isFromPatch,
                    userResultRange.rawValue,
                    true
                )
                rssiCompletionEventList.add(libre3RealTimeReadingEvent)
                // The counter advances on every pass, even when the table supplied the values, so
                // it stays equal to lowValue + index - 1.
                counter++
            }

            // Printing happens only in this branch and after the whole batch is added, so the
            // logged list includes the new events and any that were already in it.
            printMap(ccMap)

            // Print eventList
            printRssiCompletionEventList(ccMap, rssiCompletionEventList)
        }
    }
}
