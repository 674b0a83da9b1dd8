/*
 * Schedules uploads to LibreView as a state machine over NotDetermined, Idle, Uploading, Pending
 * and Retry. Input comes from two sources: event-bus LVEvent subclasses, which are mapped to
 * LibreViewStateMachineEvent values, and a default-network callback that also keeps
 * isNetworkAvailable current. Both feed handleStateMachine, which dispatches on the current state.
 * The state field is written only in setStateValue, which stamps requestTime on entry to Uploading
 * and reports every old/new pair to the delegate. previousState, uploadFailureReason, retryTimer
 * and the shared LibreViewUploadInterval together decide whether a failure leads to Pending or to
 * a timed Retry. Callers run initialize() to subscribe and registerNetworkStateInfo() to receive
 * network events.
 */
package com.renlalio.trident.app.upload.libreView

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppTimer
import com.renlalio.trident.app.frameworks.core.ITimedClient
import com.renlalio.trident.app.frameworks.core.Timer
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.util.DurationFormatter
import com.renlalio.trident.app.util.AppUtils
import errors.LibreViewUploadError
import app.network.NetworkStatusChecker
import kotlin.math.abs

class LibreViewStateMachine : ITimedClient {

    /**
     * Receives every transition from setStateValue, including ones where the old and new state are
     * equal; while it is null, transitions still happen but nobody is told.
     */
    var delegate: LibreViewStateMachineDelegate? = null
    /**
     * Asked how many uploads remain. A null datasource counts as zero in Idle, so nothing starts.
     * In Uploading, UploadSuccess compares null with 0, which is false, so the machine re-enters
     * Uploading.
     */
    var datasource: LibreViewStateMachineDatasource? = null

    private val TAG = LibreViewStateMachine::class.java.name
    /**
     * Receiver key under which subscribeToEventBus registers its LVEvent handler.
     */
    private val RECEIVER_ID_LIBREVIEW_STATE_MACHINE = "RECEIVER_ID_LIBREVIEW_STATE_MACHINE"

    /**
     * StateMachine State
     */
    private var state: LibreViewUploadState = LibreViewUploadState.Idle
    /**
     * Written only by the network callback. It starts false, so Retry handling and onTimeout do
     * nothing until onAvailable has been reported.
     */
    private var isNetworkAvailable = false

    /**
     * Tracks the previous state, useful to track retries and validate valid state transitions.
     */
    private var previousState: LibreViewUploadState = state

    /**
     * Holds the single outstanding retry timeout. Every place that schedules a new one cancels the
     * old reference first, so a stale timeout cannot later push the machine into Uploading.
     */
    private var retryTimer: Timer? = null
    private val eventBus = EventBus.getInstance()
    /**
     * Set when Uploading is entered and cleared on any other transition. It is used to ignore
     * NewRecord events that arrive within 3 seconds of an upload start.
     */
    private var requestTime: Long? = null
    /**
     * Written by the event-bus handler before UploadFailed is dispatched. It is reset to Unknown
     * whenever Pending or Retry moves on to Uploading, or when the machine resets.
     */
    internal var uploadFailureReason = UploadFailureReason.Unknown

    /**
     * Initialize StateMachine
     */
    fun initialize() {
        // Resetting before subscribing means the first bus event is handled in Idle with a cleared
        // timer and interval.
        resetStateMachine()
        subscribeToEventBus()

        "-------------------------------------------".log()
        "\t $TAG INITIAL STATE: ($state ) \n".log()
        "-------------------------------------------".log()
    }

    /**
     * Tells the statemachine to reset to it's default state
     */
    fun resetStateMachine() {
        "-------------------------------------------".log()
        "\t RESETTING LIBREVIEW STATE MACHINE \n".log()
        "-------------------------------------------".log()

        // previousState is set first so that nothing after the reset looks like it came from Retry
        // or Pending; the delegate then sees the move from the old state to Idle.
        previousState = LibreViewUploadState.NotDetermined
        setStateValue(LibreViewUploadState.Idle)
        uploadFailureReason = UploadFailureReason.Unknown

        // Cancelling here stops an armed retry from firing after the reset and moving the machine
        // back into Uploading.
        retryTimer?.cancel()
        LibreViewUploadInterval.INSTANCE.reset()
        requestTime = null
    }

    /**
     * Handles's event from listeners manages the statemachine accordingly
     * @param event StateMachineEvent
     * @param lvEvent LVEvent
     */
    private fun handleStateMachine(event: LibreViewStateMachineEvent, lvEvent: LVEvent?) {
        "\t $TAG event ${event.name}\n".log()
        "\t $TAG handleStateMachine $state\n".log()

        // Each handler decides the next state from both the event and previousState, so the same
        // event can lead to different states depending on how the current state was reached.
        when (state) {
            LibreViewUploadState.NotDetermined -> {
                handleNotDeterminedState()
            }

            LibreViewUploadState.Idle -> {
                handleIdleState(event, lvEvent)
            }

            LibreViewUploadState.Uploading -> {
                handleUploadingState(event)
            }

            LibreViewUploadState.Pending -> {
                handlePendingState(event)
            }

            LibreViewUploadState.Retry -> {
                handleRetryState(event)
            }
        }
    }

    /**
     * Checks if uplad can be retried now
     */
    private fun canRetryUploadNow(event: LibreViewStateMachineEvent): Boolean {
        "\t canRetryUploadNow - failureReason: $uploadFailureReason \n".log()
        // These three events allow an immediate retry whatever backoff time is left.
        return if (event == LibreViewStateMachineEvent.InternetReachable ||
            event == LibreViewStateMachineEvent.APPLaunch ||
            event == LibreViewStateMachineEvent.SensorEnded
        ) {
            "\t YES!!! UPLOAD CAN BE RETRIED NOW - internet reachable or app enter foreground \n".log()
            true
        } else {
            // A NewRecord retries only once the backoff has run out, which is when
            // remainingTimeInterval() returns 0. With 30 seconds left it returns false and the
            // caller re-arms the timer.
            if ((event == LibreViewStateMachineEvent.NewRecord) && LibreViewUploadInterval.INSTANCE.remainingTimeInterval() == 0L) {
                "\t YES!!! UPLOAD CAN BE RETRIED NOW - retry timer already crossed / expired and new Record received \n".log()
                true
            } else {
                "\t NO... UPLOAD CAN'T BE RETRIED NOW \n".log()
                false
            }
        }
    }

    /**
     * Handles the Idle State
     */
    private fun handleIdleState(event: LibreViewStateMachineEvent, lvEvent: LVEvent?) {

        "-------------------------------------------".log()
        "\t $TAG IDLE STATE ${event.name}\n".log()
        "\t $TAG IDLE STATE LV Event$lvEvent\n".log()
        "-------------------------------------------".log()

        // In Idle, network changes are ignored; only records, app launch, DND disable and sensor
        // end can start work.
        when (event) {
            LibreViewStateMachineEvent.InternetReachable -> {
            }
            LibreViewStateMachineEvent.InternetNotReachable -> {
            }
            LibreViewStateMachineEvent.NewRecord -> {
                previousState = LibreViewUploadState.Idle
                "\t $TAG Network State $isNetworkAvailable\n".log()
                // Connectivity is queried at this moment instead of read from isNetworkAvailable,
                // which only the callback updates. The result chooses between starting now and
                // waiting in Pending.
                val isNetworkConnected = NetworkStatusChecker.isNetworkAvailable(TridentMainApplication.getInstance().applicationContext)
                "\t $TAG isNetworkConnected $isNetworkConnected\n".log()
                if (isNetworkConnected) {
                    setStateValue(LibreViewUploadState.Uploading)
                } else {
                    setStateValue(LibreViewUploadState.Pending)
                }
            }
            LibreViewStateMachineEvent.UploadFailed -> {
                if (lvEvent is LVUploadFailedEvent) {
                    val reason = lvEvent.failureReason
                    // An invalidDevice failure arriving in Idle triggers a full reset, which also
                    // clears the timer and the backoff interval.
                    if (reason == LibreViewUploadError.invalidDevice) {
                        resetStateMachine()
                    }
                }
            }
            LibreViewStateMachineEvent.APPLaunch -> {
                // The elvis operator binds tighter than >, so a null datasource gives 0 and the
                // state stays Idle.
                if (datasource?.numberOfRemainingUploads(this) ?: 0 > 0) {
                    setStateValue(LibreViewUploadState.Uploading)
                }
            }
            LibreViewStateMachineEvent.DNDDisable -> {
                if (datasource?.numberOfRemainingUploads(this) ?: 0 > 0) {
                    setStateValue(LibreViewUploadState.Uploading)
                }
            }
            // Sensor end takes the same path as a new record: upload at once if online, otherwise
            // wait in Pending.
            LibreViewStateMachineEvent.SensorEnded -> {
                previousState = LibreViewUploadState.Idle
                "\t $TAG Network State $isNetworkAvailable\n".log()
                val isNetworkConnected = NetworkStatusChecker.isNetworkAvailable(TridentMainApplication.getInstance().applicationContext)
                "\t $TAG isNetworkConnected $isNetworkConnected\n".log()
                if (isNetworkConnected) {
                    setStateValue(LibreViewUploadState.Uploading)
                } else {
                    setStateValue(LibreViewUploadState.Pending)
                }
            }
            else -> { }
        }
    }

    /**
     * Checks if uploading can stop after the sensor has ended
     * @return Boolean
     */
    fun canStopAfterSensorEnd(): Boolean {
        // Reads a stored timestamp; the default 0 means it was never written, and the check below
        // then refuses to stop.
        val adcExpirationTimeStatusPref = AppUtils.AppPreferences().sharedPrefs.getLong("STATUS_TWENTY_PREF", 0)
        val diff = (DurationFormatter.getAbsoluteDaysFrom(adcExpirationTimeStatusPref) >= 10)
        // True only when the timestamp exists, at least 10 days have passed since it, and the
        // sensor is inactive. For example, a timestamp 12 days old with an inactive sensor returns
        // true; the same timestamp with an active sensor returns false.
        return ((adcExpirationTimeStatusPref != 0L) && diff && SensorManager.isSensorInactive())
    }

    /**
     * Handles the uploading state
     */
    private fun handleUploadingState(event: LibreViewStateMachineEvent) {

        // This check runs before the event is looked at, so once the condition holds, any event
        // that arrives in Uploading sends the machine back to Idle.
        if (canStopAfterSensorEnd()) {
            resetStateMachine()
            return
        }

        "\t $TAG handleUploadingState ${event.name}\n".log()
        "\t $TAG handleUploadingState previousState $previousState\n".log()

        when (event) {
            LibreViewStateMachineEvent.InternetNotReachable -> {
                // A connection lost during an upload that started from Pending, Idle or
                // NotDetermined returns to Pending. An upload that started from Retry goes back to
                // Retry and re-arms the timer.
                if (previousState == LibreViewUploadState.Pending ||
                    previousState == LibreViewUploadState.Idle ||
                    previousState == LibreViewUploadState.NotDetermined) {
                    previousState = LibreViewUploadState.NotDetermined
                    setStateValue(LibreViewUploadState.Pending)
                } else if (previousState == LibreViewUploadState.Retry) {
                    previousState = LibreViewUploadState.NotDetermined
                    setStateValue(LibreViewUploadState.Retry)
                    val interval = LibreViewUploadInterval.INSTANCE
                    val remainingTimeIntervalInSeconds = interval.remainingTimeInterval()
                    retryTimer?.cancel()
                    // The remaining seconds are converted to milliseconds; for example, 45 seconds
                    // left becomes 45,000 ms. previousState was set to NotDetermined just above,
                    // so a later failure uses the current interval instead of advancing it.
                    retryTimer = AppTimer.Timeout(1000 * remainingTimeIntervalInSeconds, 0, this)

                    "".log()
                    " -------------------------------------------".log()
                    "\t RETRY TIMER SET : $remainingTimeIntervalInSeconds - AFTER APP LAUNCH - WHEN APP WAS LAST TERMINATED | INTERNET NOT REACHABLE \n".log()
                    " -------------------------------------------".log()
                }
            }
            LibreViewStateMachineEvent.UploadFailed -> {
                // Connectivity failures, and reasons that were not mapped, wait for the network
                // again. NetworkError and Others fall through to the backoff code below.
                if (uploadFailureReason == UploadFailureReason.NetworkUnreachable || uploadFailureReason == UploadFailureReason.Unknown) {

                    // The return after moving to Pending keeps the backoff code further down from
                    // running as well.
                    if (previousState == LibreViewUploadState.Pending || previousState == LibreViewUploadState.Idle || previousState == LibreViewUploadState.NotDetermined) {
                        previousState = LibreViewUploadState.NotDetermined
                        setStateValue(LibreViewUploadState.Pending)
                        "\t $TAG LibreViewStateMachine STATE CHANGED TO PENDING \n".log()
                        return
                    }

                    if (previousState == LibreViewUploadState.Retry) {
                        previousState = LibreViewUploadState.NotDetermined
                        setStateValue(LibreViewUploadState.Retry)

                        val interval = LibreViewUploadInterval.INSTANCE
                        var remainingTimeIntervalInSeconds = interval.remainingTimeInterval()
                        if (remainingTimeIntervalInSeconds == 0L) {
                            remainingTimeIntervalInSeconds = interval.currentInterval()
                        }
                        retryTimer?.cancel()
                        // remainingTimeInterval() is in seconds and the timer takes milliseconds.
                        // For example, 90 s becomes 90,000 ms, and a remaining time of 0 uses
                        // the current interval instead.
                        retryTimer = AppTimer.Timeout(1000 * remainingTimeIntervalInSeconds, 0, this)

                        " -------------------------------------------".log()
                        "\t RETRY TIMER SET : $remainingTimeIntervalInSeconds - WHEN APP UPLOAD FAILED: INTERNET NOT REACHABLE \n".log()
                        " -------------------------------------------".log()
                    }

                    return
                }
                // A first failure waits the current interval. A failure after a timed retry
                // advances the shared interval with nextInterval(), so repeated failures walk
                // through its sequence.
                val nextInterval: Long
                if (previousState != LibreViewUploadState.Retry) {
                    nextInterval = LibreViewUploadInterval.INSTANCE.currentInterval()
                } else {
                    nextInterval = LibreViewUploadInterval.INSTANCE.nextInterval()
                }

                // Keeping Retry here lets a failure that follows a retry advance the interval
                // again. onTimeout also sets Retry before restarting the upload, so the next
                // failure after a fired timer advances the interval too.
                previousState = if (previousState == LibreViewUploadState.Retry) LibreViewUploadState.Retry else LibreViewUploadState.NotDetermined
                setStateValue(LibreViewUploadState.Retry)
                retryTimer?.cancel()
                // The interval is in seconds and the timer takes milliseconds; an interval of 60
                // becomes 60,000.
                retryTimer = AppTimer.Timeout(1000 * nextInterval, 0, this)

                " -------------------------------------------".log()
                "\t RETRY TIMER SET : $nextInterval - WHEN APP UPLOAD FAILED \n".log()
                " -------------------------------------------".log()

            }
            LibreViewStateMachineEvent.UploadSuccess -> {
                // Zero remaining uploads ends the cycle with a reset. Otherwise Uploading is
                // entered again, which refreshes requestTime and notifies the delegate with
                // Uploading to Uploading.
                if (datasource?.numberOfRemainingUploads(this) == 0) {
                    resetStateMachine()
                } else {
                    setStateValue(LibreViewUploadState.Uploading)
                }
            }
            else -> {
                " \t $TAG UPLOADING STATE - DEFAULT ${event.name} \n".log()

                // When requestTime is null the elapsed time comes out as about 0. Example: an
                // upload started at 10,000 ms and a NewRecord at 14,500 ms gives 4,500, which is
                // over 3,000, so the upload restarts. At 12,000 ms it gives 2,000, so the upload
                // does not restart, and the machine resets to Idle if it came from Pending.
                val timeElapsed = AppClock.currentTimeMillis() - (requestTime ?: AppClock.currentTimeMillis())
                " \t $TAG requestTime $requestTime \n".log()
                " \t $TAG lastRequestTimeInterval $timeElapsed \n".log()

                if (event == LibreViewStateMachineEvent.NewRecord && abs(timeElapsed) > 3000) {
                    " \t $TAG LibreViewUploadState.Uploading \n".log()
                    setStateValue(LibreViewUploadState.Uploading)
                } else if (previousState == LibreViewUploadState.Pending && (event == LibreViewStateMachineEvent.NewRecord)) {
                    " \t $TAG Reset State Machine \n".log()
                    resetStateMachine()
                }
            }
        }
    }

    /**
     * Handles the pending state
     */
    private fun handlePendingState(event: LibreViewStateMachineEvent) {

        "-------------------------------------------".log()
        "\t PENDING STATE \n".log()
        "-------------------------------------------".log()

        "Pending state event::>${event.name}".logForDebug()

        // The events that restart the upload below all record Pending as previousState, so losing
        // the network during that upload returns here instead of to Retry.
        when (event) {
            LibreViewStateMachineEvent.InternetReachable -> {
                // A failure reason left from an earlier attempt must not steer how the next
                // upload's failure is handled.
                uploadFailureReason = UploadFailureReason.Unknown
                previousState = LibreViewUploadState.Pending
                setStateValue(LibreViewUploadState.Uploading)
            }
            LibreViewStateMachineEvent.InternetNotReachable -> {
                setStateValue(LibreViewUploadState.Pending)
            }
            LibreViewStateMachineEvent.DNDDisable -> {
                uploadFailureReason = UploadFailureReason.Unknown
                previousState = LibreViewUploadState.Pending
                setStateValue(LibreViewUploadState.Uploading)
            }
            LibreViewStateMachineEvent.SensorEnded -> {
                uploadFailureReason = UploadFailureReason.Unknown
                previousState = LibreViewUploadState.Pending
                setStateValue(LibreViewUploadState.Uploading)
            }
            LibreViewStateMachineEvent.APPLaunch -> {
                uploadFailureReason = UploadFailureReason.Unknown
                previousState = LibreViewUploadState.Pending
                setStateValue(LibreViewUploadState.Uploading)
            }
            LibreViewStateMachineEvent.NewRecord -> {
                // Setting Pending again does not change the state, but it still notifies the
                // delegate.
                setStateValue(LibreViewUploadState.Pending)
            }
            else -> {
                " \t $TAG PENDING STATE - DEFAULT ${event.name} \n".log()
            }
        }
    }

    /**
     * Handles the retry state
     */
    private fun handleRetryState(event: LibreViewStateMachineEvent) {
        "-------------------------------------------".log()
        "\t $TAG RETRY STATE \n".log()
        "-------------------------------------------".log()
        when (event) {
            // These events act only while the callback reports the network as available. Offline,
            // the armed timer keeps running untouched.
            LibreViewStateMachineEvent.InternetReachable, LibreViewStateMachineEvent.SensorEnded,LibreViewStateMachineEvent.APPLaunch,
            LibreViewStateMachineEvent.NewRecord -> {
                if (isNetworkAvailable) {
                    if (canRetryUploadNow(event)) {

                        retryTimer?.cancel()
                        // A NewRecord that triggers a retry keeps the backoff progress; the other
                        // events reset the interval to its start.
                        if (event != LibreViewStateMachineEvent.NewRecord) {
                            LibreViewUploadInterval.INSTANCE.reset()
                        }
                        uploadFailureReason = UploadFailureReason.Unknown
                        previousState = LibreViewUploadState.Retry
                        setStateValue(LibreViewUploadState.Uploading)

                    } else {
                        // When a retry is refused, the timer is re-armed with whatever time
                        // remains, so it still fires once the original wait ends.
                        val oldInterval = LibreViewUploadInterval.INSTANCE
                        val interval = oldInterval.remainingTimeInterval()

                        retryTimer?.cancel()
                        retryTimer = AppTimer.Timeout(1000 * interval, 0, this)

                        "-------------------------------------------".log()
                        "\t RETRY STATE - RESTARTING TIMER  $interval - AS UPLOAD CAN'T BE RETRIED NOW \n".log()
                        "-------------------------------------------".log()
                    }
                }
            }
            LibreViewStateMachineEvent.InternetNotReachable -> {
            }
            else -> {
                " \t $TAG RETRY STATE - DEFAULT ${event.name} \n".log()
            }
        }
    }

    /**
     * Subscribe to Event Bus
     */
    private fun subscribeToEventBus() {
        // Each LVEvent subclass is translated into one machine event; subclasses not listed in the
        // when are ignored.
        eventBus.registerEvent(RECEIVER_ID_LIBREVIEW_STATE_MACHINE, LVEvent::class.java, false) { lvEvent ->
            "\t subscribeToEventBus $lvEvent\n".logForDebug()
            when (lvEvent) {
                is LVSensorEndedEvent -> {
                    handleStateMachine(LibreViewStateMachineEvent.SensorEnded, null)
                }

                is LVTriggerUploadEvent -> {
                    handleStateMachine(LibreViewStateMachineEvent.NewRecord, null)
                }

                is LVUploadSuccessEvent -> {
                    handleStateMachine(LibreViewStateMachineEvent.UploadSuccess, null)
                }

                is LVUploadFailedEvent -> {

                    "-------------------------------------------".log()
                    "\t UPLOAD FAILED - REASON b: ${lvEvent.failureReason}\n".log()
                    "-------------------------------------------".log()

                    // The reason must be mapped before dispatch because handleUploadingState reads
                    // this field, not the event.
                    uploadFailureReason = when (lvEvent.failureReason) {
                        LibreViewUploadError.invalidDevice -> UploadFailureReason.NetworkError
                        LibreViewUploadError.networkUnreachable -> UploadFailureReason.NetworkUnreachable
                        LibreViewUploadError.networkError -> UploadFailureReason.NetworkError
                        LibreViewUploadError.apiUnexpectedError -> UploadFailureReason.Others
                        else -> UploadFailureReason.Unknown
                    }

                    "-------------------------------------------".log()
                    "\t UPLOAD FAILED - REASON a: $uploadFailureReason\n".log()
                    "-------------------------------------------".log()
                    // The raw event is passed along so the Idle handler can check for
                    // invalidDevice directly.
                    handleStateMachine(LibreViewStateMachineEvent.UploadFailed, lvEvent)
                }

                is AppLaunchEvent -> {
                    handleStateMachine(LibreViewStateMachineEvent.APPLaunch, null)
                }

                is DNDDisableEvent -> {
                    handleStateMachine(LibreViewStateMachineEvent.DNDDisable, null)
                }
            }
        }
    }

    /**
     * Tells statemachine to start registering network state
     */
    fun registerNetworkStateInfo(context: Context) {
        /** Update the upload records limit **/
        LibreViewManager.updateUploadRecordsLimit()

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Android calls these methods on its own connectivity thread unless a Handler is supplied,
        // so state can change from there as well as from event-bus deliveries.
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                "\t $TAG LibreViewStateMachine ONLINE".log()
                // The flag is set before dispatch so that the Retry handler sees the network as
                // available.
                isNetworkAvailable = true
                handleStateMachine(LibreViewStateMachineEvent.InternetReachable, null)
            }

            override fun onLost(network: Network) {
                "\t $TAG LibreViewStateMachine OFFLINE".log()
                isNetworkAvailable = false
                handleStateMachine(LibreViewStateMachineEvent.InternetNotReachable, null)
            }

            override fun onUnavailable() {
                "\t $TAG LibreViewStateMachine OFFLINE".log()
                isNetworkAvailable = false
                handleStateMachine(LibreViewStateMachineEvent.InternetNotReachable, null)
            }
        })
    }

    /**
     * Handles the NOT DETERMINED STATE handling
     */
    private fun handleNotDeterminedState() {
        "\t $TAG LibreViewStateMachine NOT DETERMINED STATE \n".log()
        // Dispatch reaches this method only when the state is NotDetermined; it moves to Idle and
        // drops the event that triggered it.
        if (state == LibreViewUploadState.NotDetermined) {
            setStateValue(LibreViewUploadState.Idle)
            previousState = LibreViewUploadState.NotDetermined
        }
    }

    /**
     * Updates and processes the Statemachine transition
     * @param newValue LibreViewUploadState
     */
    private fun setStateValue(newValue: LibreViewUploadState) {
        val oldValue = state
        state = newValue
        // A fresh timestamp is taken on every entry into Uploading, including Uploading to
        // Uploading. This is the basis of the 3-second check in handleUploadingState.
        requestTime = when (newValue) {
            LibreViewUploadState.Uploading -> {
                AppClock.currentTimeMillis()
            }
            else -> { null }
        }
        // The delegate is called even when old and new state are the same.
        delegate?.stateMachine(this, oldValue, newValue)
    }

    /**
     * ITimedClient timeout implementation
     * @param param Any
     */
    override fun onTimeout(param: Any) {
        " -------------------------------------------".log()
        "\t RETRY TIMER FIRED \n".log()
        "Network onTimeout isNetworkAvailable::>$isNetworkAvailable".logForDebug()
        " -------------------------------------------".log()

        // A timeout while offline does nothing. The machine stays in Retry until
        // InternetReachable, SensorEnded, APPLaunch or NewRecord is accepted by canRetryUploadNow.
        if (isNetworkAvailable) {
            // Recording Retry makes a failure of this upload advance the backoff interval, and a
            // lost connection return to Retry.
            previousState = LibreViewUploadState.Retry
            setStateValue(LibreViewUploadState.Uploading)
        }
    }

    /**
     * Log output identifies the machine by its fully qualified class name.
     */
    override fun toString(): String {
        return "$TAG"
    }
}
