/*
 * Emulates a Libre 3 sensor locally by replaying recorded readings from libre3VirtualDeviceData as
 * MSLibre3 events into the Libre3StateMachine, with no hardware involved. scanForSensor must run
 * first: it loads the data, posts a delayed device-found event and starts ReadingThread. That
 * thread advances a life count once per tick and, while connected, builds one realtime reading per
 * tick. Connection, notification and ESA events go through an executor whose tasks sleep their own
 * delay before calling handleEvent. Historic backfill runs as an executor task that shares
 * mHistoricLifeCount, mCurrentLifeCount and mInitParam.lastLifeCountReceived with the reading
 * thread. endSession interrupts the thread, which ends its loop.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import banner.BannerState;

import com.renlalio.trident.app.frameworks.alarms.AlarmManager;
import com.renlalio.trident.app.frameworks.core.AppClock;
import com.renlalio.trident.app.frameworks.eventbus.EventBus;
import com.renlalio.trident.app.frameworks.mobileservices.MSDevice;
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ConnectedEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceFoundEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DisconnectEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ESACheckEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3Event;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEndEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3NotificationEnabledEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3RealtimeReadingEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SecurityNotificationsEnabledEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SensorErrorEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.ISecurityContext;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.glucose3.ErrorCategory;
import app.glucose3.GlucoseSettings;

import app.event.StatusEvent;

// Local emulator to test Libre 3 sensors

public class libre3VirtualSensor implements ILibre3Sensor {

    private static final String TAG = libre3VirtualSensor.class.getName();

    private ExecutorService mExecutor;

    /**
     * Set by sendConnectEvent and cleared by disconnect and goOutOfRange; while false the reading
     * thread keeps advancing the life count but sends no readings.
     */
    private boolean IsConnected = false;
    /**
     * One life count per tick; ReadingThread divides this by the timer acceleration, so 60000 ms
     * with acceleration 60 becomes a 1000 ms tick.
     */
    private int mRealtimeTickMs = 60 * 1000;
    private int mCurrentLifeCount = 0;
    private int mMaxLifeCount = 0;

    private MSDevice mMSDevice;
    private Libre3StateMachine mStateMachine;

    private libre3SensorInitParam mInitParam;
    private String mFileName;

    private libre3VirtualDeviceData mDeviceData;

    private ReadingThread mThread = null;
    private MSLibre3DeviceActivatedEvent mActivationRecord;
    private String mSerialNumber;

    /**
     * Only the first connect call sends the connected event and a reading; later calls return true
     * and do nothing.
     */
    boolean mInitialConnect = true;
    /**
     * True between coming back in range and the end of a backfill; while true, realtime readings
     * do not advance mInitParam.lastLifeCountReceived.
     */
    boolean mProcessHistoric = false;

    private final int HISTORIC_LIFE_COUNT_START = 60;
    /**
     * Next life count whose historic record gets attached to a realtime reading; it advances in
     * steps of 5.
     */
    private int mHistoricLifeCount = HISTORIC_LIFE_COUNT_START;
    /**
     * A realtime reading at life count N carries the historic record for N - 17, so with
     * mHistoricLifeCount at 60 the record for 60 rides on the reading at 77.
     */
    private final int mHistoricReadingOffset = 17;

    // Delivers an event to the state machine after an optional delay

    private class VirtualDeviceEvent implements Runnable {

        int delayMs = 0;

        public VirtualDeviceEvent(MSLibre3Event event) {
            this.event = event;
        }

        public VirtualDeviceEvent(MSLibre3Event event, int delayMs) {
            this.event = event;
            this.delayMs = delayMs;
        }

        MSLibre3Event event;

        @Override
        public void run() {
            // The delay is spent sleeping on the pool thread, not scheduled. Delays of separately
            // submitted tasks overlap, so a later task with a shorter delay can reach the state
            // machine before an earlier one.
            if (delayMs > 0) {
               try {
                   doSleep(delayMs);
               } catch (InterruptedException e) {
                  // doSleep rethrows the interruption, and it surfaces here as an unchecked
                  // exception, so the event is never delivered.
                  throw new RuntimeException(e);
              }
            }
            mStateMachine.handleEvent(event);
        }
    }

    // Constructor

    public libre3VirtualSensor(Libre3StateMachine stateMachine, MSDevice msDevice, String fileName, Object initData) {
        mStateMachine = stateMachine;
        mFileName = fileName;
        mMSDevice = msDevice;

        // initData must be a non-null libre3SensorInitParam: another type fails this cast, and
        // null fails when serialNumber is read below.
        mInitParam = (libre3SensorInitParam) initData;

        mDeviceData = libre3VirtualDeviceData.getInstance(fileName, ServiceAdaptor.getInstance().getAppContext());

        // Tasks are submitted with execute, so each starts as soon as one of the 10 threads is
        // free. Delays come from VirtualDeviceEvent sleeping.
        mExecutor = Executors.newScheduledThreadPool(10);

        mSerialNumber =  mInitParam.serialNumber;
    }

    @Override
    public boolean scanForSensor() {

        // If loading fails, no activation record is read, no events are posted and no reading
        // thread is started.
        boolean loadOK = mDeviceData.load();
        if (loadOK == false)
            return loadOK;

        mActivationRecord = mDeviceData.getActivationRecord();

        // Make sure to get minimum number 60 minutes worth of historical readings
        mHistoricLifeCount = mActivationRecord.getWarmupDuration();
        // Example: a warm-up of 20 is raised to 60, while a warm-up of 90 stays 90.
        if (mHistoricLifeCount < HISTORIC_LIFE_COUNT_START)
            mHistoricLifeCount = HISTORIC_LIFE_COUNT_START;

        // Reset the starting historic lifecount if it lies before the recorded start
        boolean resetHistoricCount = (mHistoricLifeCount + mHistoricReadingOffset) < mDeviceData.getStartLifeCount();
        // Example: with mHistoricLifeCount 60 and a start life count of 100, 60 + 17 = 77 < 100,
        // so historic attachment starts at 100.
        if (resetHistoricCount)
            mHistoricLifeCount = mDeviceData.getStartLifeCount();

        String msg = "scanForSensor getStartLifeCount " + mDeviceData.getStartLifeCount();

        double divisor = mDeviceData.getTimerAcceleration();
        // A zero or negative acceleration leaves AppClock untouched.
        if (divisor > 0){
            AppClock.setAcceleration(divisor);
        }

        // Target device found
        mExecutor.execute(new VirtualDeviceEvent(new MSLibre3DeviceFoundEvent(Date.from(Instant.now()), mMSDevice.getAddress(), "Libre3VirtualDevice", -20).setDevice(mMSDevice), 2000));

        // Thread emulates the sensor sending readings
        mThread = new ReadingThread();
        // The thread reads the activation record and data loaded above, so it must start after the
        // load.
        mThread.start();

        return true;
    }

    @Override
    public void setAuthorizationComplete(ISecurityContext iSecurityContext, byte[] bytes) {

    }

    @Override
    public void setAuthenticationComplete() {

    }

    @Override
    public void bleRetryOnReceive() {

    }

    @Override
    public boolean connect(boolean b) {

        // The connected event is posted with a 100 ms delay, and the reading built right after it
        // uses whatever mCurrentLifeCount the reading thread has reached at that moment.
        if (mInitialConnect) {
            sendConnectEvent();
            sendOneMinuteReading();
            mInitialConnect = false;
        }
        return true;
    }

    @Override
    public boolean disconnect() {
        // No disconnect event is posted, and a later connect does not reconnect. Only
        // comeBackInRange sets the connection flag again.
        IsConnected = false;
        return true;
    }

    @Override
    public boolean closeDevice() {
        return false;
    }

    @Override
    public boolean enableNotification() {

       MSLibre3NotificationEnabledEvent event = new MSLibre3NotificationEnabledEvent();
       // Delivered to the state machine 100 ms later on a pool thread; the method returns true at
       // once.
       mExecutor.execute(new VirtualDeviceEvent(event.setDevice(mMSDevice),100));
       return true;
    }

    @Override
    public boolean enableSecurityNotifications() {

        MSLibre3SecurityNotificationsEnabledEvent event = new MSLibre3SecurityNotificationsEnabledEvent();
        // Same pattern as enableNotification, with a 500 ms delay.
        mExecutor.execute(new VirtualDeviceEvent(event.setDevice(mMSDevice),500));
        return true;
    }

    @Override
    public boolean getPatchStatus() {
        // This and the other false- or null-returning overrides perform no action in the emulator.
        return false;
    }

    @Override
    public boolean getBackFillData() {

        return false;
    }

    @Override
    public byte[] getPatchPreAuthorization() {

        return null;
    }

    @Override
    public byte[] getPatchPIN() {
        byte[] tByteArray = new byte[4];
        return tByteArray;
    }

    @Override
    public boolean getFactoryData() {
        return false;
    }

    @Override
    public boolean getEventLog() {
        return false;
    }

    @Override
    public boolean sendSecurityCommand(byte b, byte[] bytes) {
        return false;
    }

    @Override
    public void checkAuthorization(boolean b) {

    }

    @Override
    public boolean sendSecurityCert(byte[] bytes) {
        return false;
    }

    @Override
    public boolean sendChallengeData(byte[] bytes) {
        return false;
    }

    @Override
    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public void endSession() {

        if (mThread != null) {
            // Interrupting wakes the reading thread from its tick sleep, which breaks its loop.
            // The thread still posts its closing sensor error event.
            mThread.interrupt();
        }
        // Clearing the reference makes a second endSession call a no-op.
        mThread = null;

    }

    @Override
    public boolean getHistoricRecords(int i, int i1) {

        // Both arguments are ignored. The backfill always starts after
        // mInitParam.lastLifeCountReceived and runs up to the reading thread's current life count.
        mExecutor.execute(new HistoricDataProcessor(mInitParam.lastLifeCountReceived,mInitParam.serialNumber));
        return true;
    }

    private class HistoricDataProcessor implements Runnable {

        int lastLifeCount = 0;
        String serialNumber;

        public HistoricDataProcessor(int lastLifeCount, String sn) {
            this.lastLifeCount = lastLifeCount;
            serialNumber = sn;
        }
        @Override
        public void run() {
            startSendingHistoricalRecords(lastLifeCount, serialNumber);
        }
    }

    @Override
    public int getStartingLifeCount() {
        // Delegates to getStartingLifeCount, which differs from the getStartLifeCount used to seed
        // the reading thread.
        return mDeviceData.getStartingLifeCount();
    }

    //---------------------------------------------------------------------------------
    // Thread to emulate the sensor's one minute readings
    //---------------------------------------------------------------------------------

    private class ReadingThread extends Thread {

        int resumeLifeCount = 0;
        boolean outOfRange = false;

        /**
         * Read when the thread object is constructed in scanForSensor, after the data has been
         * loaded.
         */
        double timeDivisor = mDeviceData.getTimerAcceleration();

        @Override
        public void run() {

            String m = "Using clock acceleration of " +  timeDivisor;

            // This divides the shared tick field in place, so each run of a ReadingThread scales
            // the current value again.
            mRealtimeTickMs = (int) (mRealtimeTickMs / timeDivisor); // accelerated time factor: 1.0 is real time, > 1.0 is speedup, < 1.0 is slower

            mMaxLifeCount = mActivationRecord.getWearDuration();

            mCurrentLifeCount = mDeviceData.getStartLifeCount();

            // A non-zero start means earlier readings exist, so a backfill task is queued on the
            // executor before the first tick.
            if (mCurrentLifeCount > 0) {
                // Simulate cloud to send historic data
                getHistoricRecords(mCurrentLifeCount,0);
            }

            // The loop ends when the wear duration is reached or when Sleep reports an
            // interruption from endSession.
            while (mCurrentLifeCount < mMaxLifeCount) {

                if (Sleep(mRealtimeTickMs) == false)
                    break;

                // Increment LifeCount
                mCurrentLifeCount++;

                if (outOfRange == true) {
                    // While out of range, ticks only advance the life count. Reaching the resume
                    // life count reconnects, and the same tick then goes on to normal processing.
                    if (resumeLifeCount > 0 && mCurrentLifeCount >= resumeLifeCount) {
                        outOfRange = false;
                        resumeLifeCount = 0;
                        comeBackInRange();
                    } else
                        continue;
                }

                // A positive result is the life count at which an interruption ends; it marks the
                // start of an out-of-range period and posts a disconnect.
                resumeLifeCount = mDeviceData.checkInterruption(mCurrentLifeCount);
                if (resumeLifeCount > 0) {
                    outOfRange = true;
                    goOutOfRange();
                }

                if (IsConnected) {

                    boolean reportRealTime = true;

                    // Before warm-up ends every connected tick reports. After it, checkDQStatus
                    // returns false in every case, so the ESA check alone decides.
                    if (mCurrentLifeCount >= mDeviceData.getWarmUpDuration()) {
                        reportRealTime = checkDQStatus(mCurrentLifeCount);
                        if (reportRealTime == false) {
                            // an ESA warning suppresses the realtime reading
                            reportRealTime = !checkESAStatus(mCurrentLifeCount);
                        }
                    }

                    if (reportRealTime) {
                        // send realtime reading event
                        sendOneMinuteReading();

                        if (mProcessHistoric == false) {
                            // During an out-of-range catch-up the backfill task owns this value
                            // and sets it when it finishes.
                            mInitParam.lastLifeCountReceived = mCurrentLifeCount;
                        }
                    }
                }
            }

            // Posted 110 ms later whether the loop ended at the wear duration or through an
            // interruption.
            mExecutor.execute(new VirtualDeviceEvent(new MSLibre3SensorErrorEvent(mSerialNumber, 5, 0, 0).setDevice(mMSDevice), 110));
        }
    }

    private boolean checkDQStatus(int lifeCount) {

        libre3VirtualDeviceData.CgmDataRecord record = mDeviceData.getReadingWithLifeCount(lifeCount);

        // Unreliable readings (0xA000) and factory default calibration (0xC000) are not logged
        boolean readingUnreliable = record.mQuality > 0 && record.mQuality == 0xA000;
        boolean factoryCalibration = record.mQuality > 0 && record.mQuality == 0xC000;

        // Logs an app event only for a quality of 0x8000 or above that is neither 0xA000 nor
        // 0xC000 and has a sensor condition of zero. This does not affect the return value.
        if (!readingUnreliable && !factoryCalibration && record.mQuality >= 0x8000 && record.mSensorCondition == 0x00) {

            UpdateAppEventLog(0x0F, "SensorError");
        }

        return false;
    }

    private boolean checkESAStatus(int lifeCount) {

        boolean esaWarning = false;
        libre3VirtualDeviceData.CgmDataRecord record = mDeviceData.getReadingWithLifeCount(lifeCount);
        // Condition 0 means no warning and condition 2 means exceeded. Any other value also
        // returns false, with no event.
        if (record.mSensorCondition == 0x00) {
            return esaWarning;
        }

        // check for exceeded
        if (record.mSensorCondition == 0x2) {
            esaWarning = true;
            // The ESA check event carries the record's ESA duration and reaches the state machine
            // 100 ms later, while the reading for this tick is withheld.
            mExecutor.execute(new VirtualDeviceEvent(new MSLibre3ESACheckEvent(mMSDevice.getAddress(), record.mEsaDuration),100));
            return esaWarning;
        }

        return esaWarning;
    }

    private void UpdateAppEventLog(int errorCode, String description) {

        // Posted on the app EventBus under the SensorException category rather than to the state
        // machine.
        StatusEvent statusEvent = new StatusEvent(description, errorCode, ErrorCategory.SensorException.getRawValue(), true);
        EventBus.getInstance().sendEvent(statusEvent);
    }

    private void sendOneMinuteReading() {

        libre3VirtualDeviceData.CgmDataRecord record = mDeviceData.getReadingWithLifeCount(mCurrentLifeCount);

        int offset = mCurrentLifeCount - mHistoricReadingOffset;

        // historic record every 5 one minute readings
        libre3VirtualDeviceData.CgmDataRecord historicRecord = null;

        // Matches only on exact equality, so if the offset ever moves past mHistoricLifeCount
        // without hitting it, no historic record is attached until the backfill resets the
        // counter.
        if (offset == mHistoricLifeCount) {
            // get the historic data record, one per 5 one minute readings
            historicRecord = mDeviceData.getReadingWithLifeCount(mHistoricLifeCount);
            mHistoricLifeCount += 5;
        }

        int lowerLimit;
        int upperLimit;

        int lowerLimitAlert;
        int upperLimitAlert;

        int glucoseMax = BannerState.INSTANCE.getGMax();

        lowerLimitAlert = 70;
        upperLimitAlert = 250;

        lowerLimit = 40;
        upperLimit = 500;

        String msg = "AppUserSettings.getGlucoseUnit GlucoseUnit.MG_PER_DECILITER record.mValue " + record.mValue + " historicRecord.mHistoricGlucose " + (historicRecord != null ? historicRecord.mHistoricGlucose : 0.0) +
                " GlucoseLowerLimit " + lowerLimit + " GlucoseUpperLimit " + upperLimit +
                " GlucoseLowerAlertThreshold " + lowerLimitAlert + " GlucoseUpperAlertThreshold " + upperLimitAlert;

        int val = record.mValue;
        // Values between 70 and 250 pass unchanged. Below 70, only values under 40 clamp to 39 (35
        // becomes 39, 55 stays). Above 250, only values over the banner maximum clamp to that
        // maximum plus 1. Zero or negative values become 0.
        if (val > 0) {
            if (val < lowerLimitAlert) {
                if (val < lowerLimit)
                    val = lowerLimit - 1;
            } else if (val > upperLimitAlert) {
                if (val > glucoseMax)
                    val = glucoseMax + 1;
            }
        } else {
            val = 0;
        }

        int histVal = 0;
        // Historic values use no alert band: under 40 becomes 39, exactly 40 stays, and anything
        // over the banner maximum becomes maximum plus 1.
        if (historicRecord != null && historicRecord.mHistoricGlucose > 0) {
            histVal = historicRecord.mHistoricGlucose;
            if (histVal <= lowerLimit) {
                if (histVal < lowerLimit)
                    histVal = lowerLimit - 1;
            } else if (histVal > glucoseMax) {
                histVal = glucoseMax + 1;
            }
        }

        boolean productAction = record.mActionable;

        // The band is classified from the clamped value, while the event also carries the raw
        // record.mValue.
        int bandAlert = GlucoseSettings.INSTANCE.classifyGlucose(val, record.mResultRange).getRawValue();

        MSLibre3RealtimeReadingEvent event = new MSLibre3RealtimeReadingEvent(mDeviceData.getSerialNumber(), mCurrentLifeCount, getReadingTimeUTC(mActivationRecord.getActivationDateUTC(), mCurrentLifeCount), val,
                record.mTrend, record.mRateOfChange, record.mQuality, productAction,
                record.mSensorCondition, record.mGlycemicAlarm,(historicRecord !=null?historicRecord.mLifeCount:0), histVal,
                (historicRecord != null ? historicRecord.mQuality:0),
                record.mResultRange, 0,0,0,
                record.mSd14Data, record.mValue, (historicRecord != null ? historicRecord.mHistoricGlucose : 0),
                false,
                bandAlert, false);

        // The alarm engine runs on each real-time reading; its flags and state map go with the reading.
        AlarmManager.CurrentReadingAlarmFlags flags = AlarmManager.getInstance().processISFReading(val, record.mRateOfChange,
                record.mQuality, mCurrentLifeCount, (short) 0, val, mCurrentLifeCount, 0, record.mStatus, 0);
        event.setAlarmEpisodeFlag(flags.episodeFlag);
        event.setAlarmPresentFlag(flags.presentFlag);
        event.setAlarmRemoveFlag(flags.removeFlag);
        event.setStateMap(flags.stateMap);

        // Posted 100 ms later; the alarm flags above are set on the event before it is queued.
        mExecutor.execute(new VirtualDeviceEvent(event,100));
    }


    private Date getReadingTimeUTC(Date activationDate, int lifeCount){

        // Each life count is one minute after activation, so life count 10 lands 600000 ms after
        // the activation instant.
        Date d = new Date(activationDate.getTime() + (60 * 1_000 * (lifeCount)));

        ZonedDateTime zdt = ZonedDateTime.ofInstant(d.toInstant(), TimeZone.getDefault().toZoneId());
        // This relabels the local wall-clock time as UTC, keeping the same clock reading. The DST
        // check below is made at that shifted instant.
        zdt = zdt.withZoneSameLocal(ZoneId.of("UTC"));

        int rawOffset = TimeZone.getDefault().getRawOffset();

        // Calculate the DST offset at the instant of d when the time zone is local
         Date myDate = Date.from(zdt.toInstant());
         int dstOffset = TimeZone.getDefault().inDaylightTime(myDate) ? TimeZone.getDefault().getDSTSavings() : 0;

        // Adds the zone's raw offset plus any DST saving to the minute-aligned instant. In a zone
        // one hour ahead without DST, the result moves forward 3600000 ms.
        long nextAlignedTime = d.getTime() + rawOffset + dstOffset;

        return new Date(nextAlignedTime);
    }


    private void sendConnectEvent() {

        mExecutor.execute(new VirtualDeviceEvent(new MSLibre3ConnectedEvent(Date.from(Instant.now()), mFileName, mMSDevice.getAddress(), -20).setDevice(mMSDevice),100));

        // The flag is set when the event is queued, so the reading thread may send readings before
        // the delayed connected event reaches the state machine.
        IsConnected = true;
    }

    private void goOutOfRange() {

        // The disconnect event goes out 100 ms later, but the flag is cleared at once, so the
        // current tick already sends no reading.
        mExecutor.execute(new VirtualDeviceEvent(new MSLibre3DisconnectEvent(Date.from(Instant.now()), mFileName, mMSDevice.getAddress(), 0).setDevice(mMSDevice),100));

        IsConnected = false;
    }

    private void comeBackInRange() {

        // Set before reconnecting so readings after the gap do not move lastLifeCountReceived
        // until a backfill has covered the gap.
        mProcessHistoric = true;

        sendConnectEvent();
    }

    private void startSendingHistoricalRecords(int lastLifeCountReceived, String serialNumber){

        // Start sending the most recent last
        MSLibre3HistoricalReadingEvent oneHourRecords = new MSLibre3HistoricalReadingEvent(serialNumber);

        // The walk covers life counts after the last one received and before the current one,
        // keeping only multiples of 5.
        int i = lastLifeCountReceived + 1;

        int sentCount = 0;
        int rowCount = 0;
        int lastLC = 0;

        while (i < mCurrentLifeCount){
            if ((i % 5) > 0) {
                i++; continue;
            }

            // Records are batched ten per event. Example: from 0 to a current life count of 58,
            // the records 5 through 50 go out as one batch, and 55 goes out in the final batch
            // after the loop.
            if (rowCount >= 10) {
                // Batches are handed straight to the state machine on this executor thread without
                // delay, unlike the end event below.
                sendHistoricalRecord(oneHourRecords.setDevice(mMSDevice));
                oneHourRecords = new MSLibre3HistoricalReadingEvent(oneHourRecords.getSerialNumber());
                rowCount = 0;
            }

            rowCount++;

            libre3VirtualDeviceData.CgmDataRecord record = mDeviceData.getReadingWithLifeCount(i);

            oneHourRecords.add(getReadingTimeUTC(mActivationRecord.getActivationDateUTC(),record.mLifeCount), record.mLifeCount, record.mHistoricGlucose, record.mQuality);

            lastLC = record.mLifeCount;
            i++;
            sentCount++;
        }

        // The next historic record for realtime readings follows the last one sent. If nothing was
        // sent, it follows the last multiple of 5 before the end of the range.
        if (sentCount == 0)
            lastLC = ((i - 1) / 5) * 5;
        // Example: if the last record sent was 55, realtime readings next attach the record for
        // 60. With nothing sent after stopping at i = 58, (57 / 5) * 5 = 55, which also gives 60.
        mHistoricLifeCount = lastLC ;
        mHistoricLifeCount += 5;

        // Everything before the current life count now counts as received, and realtime readings
        // may update this value again.
        mInitParam.lastLifeCountReceived = mCurrentLifeCount;
        mProcessHistoric = false;

        if (rowCount > 0)
            sendHistoricalRecord(oneHourRecords.setDevice(mMSDevice));

        // Signal the end of the historical transfer
        mExecutor.execute(new VirtualDeviceEvent(new MSLibre3HistoricalReadingEndEvent(sentCount)));

        String m = "Sent " + sentCount + " historical reading(s)";
    }

    private void sendHistoricalRecord(MSLibre3Event event) {

        mStateMachine.handleEvent(event);
    }

    //--------------------------------------------
    // Utility methods
    //--------------------------------------------

    private boolean Sleep(int ms) {
        try {
            // Sleeps for the current tick length regardless of the argument. Callers pass that
            // same value.
            Thread.sleep(mRealtimeTickMs);
        } catch (InterruptedException e) {
            // Returning false is the reading thread's only stop signal other than reaching the
            // wear duration.
            return false;
        }
        return true;
    }

    private void doSleep(int ms) throws InterruptedException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            String m ="Error: " + e.getMessage();
            // Rethrown so VirtualDeviceEvent abandons its delivery instead of sending the event
            // early.
            throw e;
        }
    }
}
