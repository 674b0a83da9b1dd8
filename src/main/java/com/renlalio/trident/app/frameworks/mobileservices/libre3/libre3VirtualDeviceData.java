/*
 * Simulates a continuous glucose sensor from a comma-separated text script, read from the app
 * assets or, if no such asset exists, from the app's external Documents folder. load parses
 * activation ('A'), control ('C'), glucose ('G') and interruption ('I') records, checks that
 * glucose life counts run consecutively from 1, works out the activation date and builds an
 * MSLibre3DeviceActivatedEvent. getActivationInfo does the same from only the first A and C
 * records. A life count is one minute since activation, and glucose record N sits at list index
 * N-1, which every read and setCurrentLifeCount rely on. The timer acceleration and its override
 * flag are static, so every instance shares them.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.renlalio.trident.app.frameworks.core.AppClock;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent;
import com.renlalio.trident.app.util.TimeProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class libre3VirtualDeviceData {

    private static final String TAG = "com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3VirtualDeviceData";
    private static final String STATE_DISCONNECT = "disconnectlifecount";
    private static libre3VirtualDeviceData single_instance = null;
    private static final int MILLISECONDS_PER_MINUTE = 60000;
    private static final  char REC_TYPE_ACTIVATION_REC = 'A';
    private static final  char REC_TYPE_CONTROL_REC = 'C';
    private static final  char REC_TYPE_GLUCOSE_REC = 'G';
    private static final  char REC_TYPE_INTERRUPT_REC = 'I';
    /**
     * Zero tells getRecord to accept any record type, because its filter only applies when
     * expectedType is greater than this value.
     */
    private static final  char REC_TYPE_ALL = 0;
    /**
     * Highest glucose life count that parseGlucoseRecord accepts, and the initial capacity of
     * mDataList, so the list never needs to grow.
     */
    private static final int MAX_LIFE_COUNT = 65535;
    private static final String fileDirectory = "";
    /**
     * Activation date marker for "activated now". parseActivationRecord tests it before the
     * general "<at=" prefix, so it is not passed to the date parser.
     */
    private static final String USE_CURRENT_TIME = "<at=current>";
    /**
     * Static, so a value set by one instance or by a control record stays in effect for later
     * instances. The file's control record can replace it unless timerAccelerationOverridden is
     * set.
     */
    private static double mTimerAcceleration = 1.0;

    private Context mAppContext;
    private Uri mFileType = null;
    private final String mFileName;
    private String deviceUID;
    private boolean mLoaded;
    private boolean mValidateReadings = true;
    private boolean mActivationInformation;
    private MSLibre3DeviceActivatedEvent mActivationEvent;
    private boolean mDeviceInformation;
    private boolean mControlInformation;
    private boolean mGlucoseData;
    private boolean mSd14Data;
    private String mFWVersion;
    int mLocalization;
    int mGeneration;
    int mProductType;
    private Date mManufacturingDate;
    private int mWearDuration;
    private int mWarmUpDuration;
    private Date mActivationDate;
    private String mSerial;
    private int mNaiEnabled = 0;
    private int mCurrentSensorStatus;
    private String mSoftwareVersion;
    /**
     * Glucose records sorted by life count once checkContinuity has run. After a successful load,
     * record N is at index N-1.
     */
    private ArrayList<CgmDataRecord> mDataList;
    /**
     * Interruption points keyed by the life count where they start, so a later 'I' record with the
     * same start replaces the earlier one.
     */
    private HashMap<Integer, InterruptionPoint> mInterrupts;
    /**
     * Simulated minute the sensor is at. It is first read from the control record and may then be
     * replaced by overrideLifeCount.
     */
    private int mCurrentLifeCount = 0;
    /**
     * Last life count confirmed consecutive by checkContinuity. load resets it to 0, so the first
     * glucose record must have life count 1.
     */
    private int mRunningCount = 0;
    private int mInitialCgmStatus = 0;
    private int mConnectFailures = 0;
    /**
     * -1 means the activation date comes from the life count ("<byLifeCount>"). Otherwise it holds
     * the whole minutes between the activation date and now, and it takes the place of the control
     * record's life count.
     */
    private int overrideLifeCount = 0;
    /**
     * Life count at the moment load finished, after any override. It is returned by both
     * getStartLifeCount and getStartingLifeCount.
     */
    private int mStartLifeCount = 0;
    final SimpleDateFormat mSimpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    final SimpleDateFormat activationDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final String DATEFORMAT_YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String DATEFORMAT_YYYY_MM_DD_HH_MM_SS  = "yyyy-MM-dd HH:mm:ss";
    private InputStream mFile;

    /**
     * Static and set only by the accelerating constructor. The plain constructor leaves it
     * unchanged, so an override from an earlier instance still stops control records from changing
     * the acceleration.
     */
    private static Boolean timerAccelerationOverridden = false;

    public class CgmDataRecord implements Comparable<CgmDataRecord> {
        public final int mLifeCount;
        public final int mValue;
        public final int mRateOfChange;
        public final int mTrend;
        public final int mQuality;
        public final int mStatus;
        public final int mSensorCondition;
        public final int mResultRange;
        public final int mGlycemicAlarm;
        public final int mHistoricGlucose;
        public final byte[] mSd14Data;
        public final int mEsaDuration;
        public final boolean mActionable;
        /**
         * Set by checkContinuity for every fifth reading up to the current life count, and cleared
         * by setCurrentLifeCount when the clock moves across a record.
         */
        public boolean mArchived = false;

        public CgmDataRecord(int lifeCount, int value, int rateOfChange, int trend, int quality,
                             int status, boolean actionable, int sensorCondition,
                             int resultRange, int glycemicAlarm, int historicGlucose,
                             byte[] sd14Data, int esaDuration) {
            mLifeCount = lifeCount;
            mValue = value;
            mTrend = trend;
            mQuality = quality;
            mStatus = status;
            mSd14Data = sd14Data;
            mRateOfChange = rateOfChange;
            mActionable = actionable;
            mSensorCondition = sensorCondition;
            mResultRange = resultRange;
            mGlycemicAlarm = glycemicAlarm;
            mHistoricGlucose = historicGlucose;
            mEsaDuration = esaDuration;
        }

        @Override
        public int compareTo(CgmDataRecord rec) {
            // Orders records by life count. parseGlucoseRecord keeps life counts within 0..65535,
            // so the subtraction cannot overflow.
            return mLifeCount-rec.mLifeCount;
        }
    }

    /**
     * Marks a gap in the simulated data: readings stop at mInterruptAt and resume at mResumeAt.
     */
    public class InterruptionPoint implements Comparable<InterruptionPoint>  {
        public final int mInterruptAt;
        public final int mResumeAt;

        public InterruptionPoint(int interruptAt, int resumeAt) {
            mInterruptAt = interruptAt;
            mResumeAt = resumeAt;
        }

        @Override
        public int compareTo(InterruptionPoint rec) {
            return mInterruptAt-rec.mInterruptAt;
        }
    }

    /**
     * Value holders ordered by life count, like the glucose records. Nothing in this class creates
     * them.
     */
    public class AlarmRecord implements Comparable<AlarmRecord> {
        public final int lifeCount;
        public final int alarmId;
        public final int notifyType;

        public AlarmRecord(int lifecount, int alarm, int notify) {
            lifeCount = lifecount;
            alarmId = alarm;
            notifyType = notify;
        }

        @Override
        public int compareTo(AlarmRecord rec) {
            return lifeCount-rec.lifeCount;
        }
    }

    public class TimeZoneRecord implements Comparable<TimeZoneRecord> {
        public final String tzCode;
        public final int tzOffset;
        public final int lifeCOunt;

        public TimeZoneRecord(int lifeCount, String tzcode, int tzoffset) {
            lifeCOunt = lifeCount;
            tzCode = tzcode;
            tzOffset = tzoffset;
        }

        @Override
        public int compareTo(TimeZoneRecord rec) {
            return lifeCOunt-rec.lifeCOunt;
        }
    }

    public class NotesRecord implements Comparable<NotesRecord> {
        public final int lifeCount;
        public final int noteType;
        public final int subType;
        public final int value;
        public final int units;
        public final String comment;

        public NotesRecord(int lifecount, int type, int subtype, int vlue, int unit, String notesComment) {
            lifeCount = lifecount;
            noteType = type;
            subType = subtype;
            value = vlue;
            units = unit;
            comment = notesComment;
        }

        @Override
        public int compareTo(NotesRecord rec) {
            return lifeCount-rec.lifeCount;
        }
    }

    public class ViewRecord implements Comparable<ViewRecord> {
        public final int lifeCount;

        public ViewRecord(int life) {
            lifeCount = life;
        }

        @Override
        public int compareTo(ViewRecord rec) {
            return lifeCount-rec.lifeCount;
        }
    }

    private libre3VirtualDeviceData(String fileName, Context appContext) {
        mFileName = fileName;
        mAppContext = appContext;
    }

    /**
     * A timerAcceleration of -1.0 keeps whatever acceleration the script supplies. Any other value
     * is stored in the shared static and locks it against control records.
     */
    private libre3VirtualDeviceData(String fileName, Context appContext, Double timerAcceleration) {
        mFileName = fileName;
        mAppContext = appContext;
        timerAccelerationOverridden = false;
        if ( timerAcceleration != -1.0) {
            mTimerAcceleration = timerAcceleration;
            timerAccelerationOverridden = true;
        }
    }

    /**
     * Turns a plain file path into a file-scheme Uri, so that load can open it through the
     * ContentResolver.
     */
    public Uri getUri(String fileName) {
        Uri file_uri;
        File dirFile = new File(fileName);
        file_uri = Uri.fromFile(dirFile);
        return file_uri;
    }

    /**
     * Each call builds a new instance and replaces the stored one, so nothing loaded earlier is
     * reused. A new instance also starts with mLoaded false.
     */
    public static libre3VirtualDeviceData getInstance(String fileName, Context appContext) {
        single_instance = new libre3VirtualDeviceData (fileName, appContext);

        return single_instance;
    }

    public static libre3VirtualDeviceData getInstanceWithAcceleration(String fileName, Context appContext, Double timerAcceleration) {
        single_instance = new libre3VirtualDeviceData (fileName, appContext, timerAcceleration);

        return single_instance;
    }

    public void setFileType(Uri fileName){
        mFileType = fileName;
    }

    /**
     * Sorts the glucose records and, if validation is on, requires their life counts to be 1, 2, 3
     * and so on with no gap or duplicate. For example, 1, 2, 4 fails at the third record because
     * mRunningCount is 2 and 4 is not 3. Every fifth record up to the current life count is marked
     * archived unless its value is -1. With a current life count of 12, records 5 and 10 are
     * archived. Each interruption must end after it starts, and the start of the interruption
     * checked before it must not fall inside its range.
     */
    private boolean checkContinuity() {
        Collections.sort(mDataList);
        if (mValidateReadings) {
            for (int i = 0; i < mDataList.size(); i++) {
              final int lifeCount = mDataList.get(i).mLifeCount;
                if (lifeCount != mRunningCount + 1) {
                    return false;
                }

                // Only multiples of 5 that have already been reached are archived. Readings with
                // the value -1 are left as they are.
                if ((lifeCount % 5 == 0) && (lifeCount <= mCurrentLifeCount)) {
                    int value = mDataList.get(i).mValue;
                    if (value != -1) {
                        mDataList.get(i).mArchived = true;
                    }
                }

                mRunningCount += 1;

            }
        }

        int lastInterrupt = 0;
        // lastInterrupt holds the start of the interruption checked just before this one, in map
        // iteration order. The overlap test only compares neighbours in that order.
        for (InterruptionPoint point : mInterrupts.values()) {
            int start = point.mInterruptAt;
            int end = point.mResumeAt;
            if (start >= end) {
                return false;
            }

            if (lastInterrupt > 0) {
                if ((lastInterrupt <= end) && (lastInterrupt >= start)) {
                    return false;
                }
            }

            lastInterrupt = start;
        }

        return true;
    }

    // Reads the next non-empty, non-comment line (of the given type unless REC_TYPE_ALL) split into fields.
    private static String[] getRecord(BufferedReader reader, char expectedType) {
        try {
            String rec;
            do {
                rec = reader.readLine();
            }
            // Blank lines and lines starting with '#' are always skipped. With a specific
            // expectedType, lines of any other type are skipped as well. It returns null at end of
            // stream or on an IOException.
            while (rec != null && (rec.length() == 0 || rec.charAt(0) == '#'
                    || (expectedType > REC_TYPE_ALL && rec.charAt(0) != expectedType)));

            if (rec != null)
                return rec.split(",");

        } catch (IOException e2) {
        }
        return null;
    }

    /**
     * Tells whether an asset with this name can be opened, by opening it and closing it again
     * straight away.
     */
    private boolean isAssetExists(String path,String fileName) {
        try {
            InputStream open = mAppContext.getAssets().open(fileName);
            open.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Parses the whole script once. A later call returns true without reading again, because
     * mLoaded is set. It fails if the file cannot be opened, if any record fails to parse, if an
     * A, C or G record is missing, or if checkContinuity rejects the data.
     */
    public  boolean load() {
        BufferedReader reader;
        boolean parseResult = false;

        if (mLoaded) {
            return true;
        }
        try {
            // The assets take priority. The Documents folder is only tried when no asset of that
            // name exists.
            if (isAssetExists(fileDirectory,mFileName)) {
                String file = fileDirectory + mFileName;
                reader = new BufferedReader(new InputStreamReader(mAppContext.getAssets().open(file)));
            }
            else{
                File physicalFilename = mAppContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                String file = physicalFilename.getPath() + "/" + mFileName;
                Uri uri = getUri(file);
                ContentResolver content = mAppContext.getContentResolver();
                InputStream itStream = content.openInputStream(uri);
                reader = new BufferedReader(new InputStreamReader(itStream));
            }
        }catch (Exception ex) {
            return false;
        }

        mRunningCount = 0;
        // Fresh containers mean that a failed earlier load leaves no old records behind.
        mDataList = new ArrayList<CgmDataRecord>(MAX_LIFE_COUNT);
        mInterrupts = new HashMap<Integer, InterruptionPoint>(10);

        while(true) {
            final String[] d;
            d = getRecord(reader, REC_TYPE_ALL);
            if (d == null) {
                break;
            }

            // Lines with fewer than two comma-separated fields are ignored instead of failing the
            // load.
            if (d.length < 2) {
                continue;
            }

            char recType = d[0].charAt(0);
            // The A record must come before the C record. parseControlInfo checks the life count
            // against mWearDuration and applies overrideLifeCount, and both are only set by
            // parseActivationRecord.
            switch (recType) {
                case REC_TYPE_ACTIVATION_REC:
                    parseResult = parseActivationRecord(d);
                    break;
                case REC_TYPE_CONTROL_REC:
                    parseResult = parseControlInfo(d);
                    break;
                case REC_TYPE_GLUCOSE_REC:
                    parseResult = parseGlucoseRecord(d);
                    break;
                case REC_TYPE_INTERRUPT_REC:
                    parseResult = praseInterruptRecord(d);
                    break;
                // An unknown type leaves parseResult as it was. So an unknown line before any
                // parsed record ends the loop with false and the load fails.
                default:
                    break;
            }

            if (!parseResult){
                break;
            }
        }

        try {
            if (reader != null)
                reader.close();
        } catch (IOException e) {
            return false;
        }

        if (!parseResult) {
            return false;
        }

        // All three flags are required. Interruption records are optional.
        if (!mControlInformation || !mActivationInformation || !mGlucoseData ) {
            return false;
        }

        if (!checkContinuity()) {
            return false;
        }
            // With "<byLifeCount>" the activation is placed mCurrentLifeCount minutes before the
            // accelerated clock time, also shifted back by the default zone's offset plus DST
            // savings when in daylight time. For example, a life count of 120 in a zone one hour
            // ahead gives now minus 3 hours.
            if (mActivationDate == null) {
                if (mTimerAcceleration >= 0.0)
                    AppClock.setAcceleration(mTimerAcceleration);
                Date currDate = AppClock.getCurrentTime();
                int offset = TimeProvider.Companion.defaultTimeZone().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(currDate)){
                    offset += TimeProvider.Companion.defaultTimeZone().getDSTSavings();
                }
                mActivationDate =  new Date(currDate.getTime()-(mCurrentLifeCount*MILLISECONDS_PER_MINUTE) - offset);
            }

            mActivationEvent = new MSLibre3DeviceActivatedEvent(4, mSerial, deviceUID, mProductType, mLocalization, mGeneration, "", mActivationDate,
                    mWearDuration, mWarmUpDuration, mCurrentSensorStatus, 1001L, mTimerAcceleration, new byte[4], 0, false);
        // Here overrideLifeCount is -1 only for "<byLifeCount>". In every other case the current
        // life count becomes the minutes elapsed since the activation date, even if the control
        // record gave a different value.
        if (overrideLifeCount >= 0) {
            mCurrentLifeCount = overrideLifeCount;
        }
        mStartLifeCount = mCurrentLifeCount;
        mLoaded = true;
        return true;
    }

    /**
     * Requires at least 13 fields: life count, value, rate of change, trend, quality, an
     * actionable flag (1 means true), status, historic glucose, sensor condition, result range,
     * glycemic alarm and ESA duration. Life counts outside 0..65535 reject the record. Duplicates
     * are not caught here but by checkContinuity.
     */
    private boolean parseGlucoseRecord(String[] tokens) {

        if (tokens.length < 13) {
            return false;
        }

        final int lifeCount = Integer.valueOf(tokens[1]);
        final int value = Integer.valueOf(tokens[2]);
        final int rateOfChange = Integer.valueOf(tokens[3]);
        final int trend = Integer.valueOf(tokens[4]);
        final int quality = Integer.valueOf(tokens[5]);
        final int actional = Integer.valueOf(tokens[6]);
        final int status = Integer.valueOf(tokens[7]);
        final int historicGlucose = Integer.valueOf(tokens[8]);
        final int sensorCondition = Integer.valueOf(tokens[9]);
        final int resultRange = Integer.valueOf(tokens[10]);
        final int glycemicAlarm = Integer.valueOf(tokens[11]);
        final int esaDuration = Integer.valueOf(tokens[12]);

        if ( lifeCount < 0 || lifeCount > MAX_LIFE_COUNT) {
            return false;
        }

        CgmDataRecord rec = new CgmDataRecord(lifeCount, value, rateOfChange, trend, quality, status,
                (actional==1) ? true : false, sensorCondition, resultRange, glycemicAlarm, historicGlucose, null, esaDuration);
        mDataList.add(rec);

        mGlucoseData = true;
        return true;
    }

    /**
     * Returns the life count at which readings resume if an interruption starts exactly at
     * lifeCount, and 0 otherwise.
     */
    public int checkInterruption(int lifeCount) {
        InterruptionPoint pnt = mInterrupts.get(lifeCount);
        if (pnt == null) {
            return 0;
        }
        return pnt.mResumeAt;
    }

    /**
     * Needs at least four fields: life count, sensor status and timer acceleration. A life count
     * of -1, or one greater than the wear duration from the A record, rejects the record.
     */
    private boolean parseControlInfo(String[] tokens) {

        if (tokens.length < 4) {
            return false;
        }

        mCurrentLifeCount = Integer.valueOf(tokens[1]);
        if ( (mCurrentLifeCount == -1) || (mCurrentLifeCount > mWearDuration) ) {
            return false;
        }

        mCurrentSensorStatus = Integer.valueOf(tokens[2]);
        if (!timerAccelerationOverridden)
            mTimerAcceleration = Double.valueOf(tokens[3]);

        // A zero or negative acceleration, whether from the file or from the constructor, falls
        // back to real time (1.0).
        mTimerAcceleration = (mTimerAcceleration <= 0.0) ? 1.0 : mTimerAcceleration;

        if (overrideLifeCount != -1) {
            mCurrentLifeCount = overrideLifeCount;
        }
        mControlInformation = true;
        return true;
    }

    public int getWarmUpDuration() {
        return mWarmUpDuration;
    }

    public int getWearDuration() {
        return mWearDuration;
    }

    public MSLibre3DeviceActivatedEvent getActivationRecord() {
        return mActivationEvent;
    }

    /**
     * Reads the serial, device UID, product type, generation, localization, firmware version, wear
     * and warm-up durations, and an activation date spec from field 9.
     */
    private boolean parseActivationRecord(String[] tokens) {

        if (tokens.length < 10) {
            return false;
        }

        mSerial = tokens[1].trim();
        deviceUID = tokens[2].trim();
        mProductType = Integer.valueOf(tokens[3].trim());
        mGeneration = Integer.valueOf(tokens[4].trim());
        mLocalization = Integer.valueOf(tokens[5].trim());
        mFWVersion = tokens[6].trim();
        mWearDuration = Integer.valueOf(tokens[7].trim());
        mWarmUpDuration = Integer.valueOf(tokens[8].trim());

        String strDate = tokens[9].trim();

        Date currDate = null;
        overrideLifeCount = -1;
        currDate =  Date.from(Instant.now());
        try {
            // "<byLifeCount>" leaves the date null so that load or getActivationInfo can work it
            // out later from the control record's life count.
            if (strDate.equalsIgnoreCase("<byLifeCount>")) {
                mActivationDate = null;
            }
            else if (strDate.equalsIgnoreCase(USE_CURRENT_TIME)) {
                mActivationDate = currDate;
            }
            else if (strDate.startsWith("<at=")) {
                String atDate = strDate.substring(4, 22);
                mActivationDate = activationDateFormat.parse(atDate);
            }
            else if (strDate.startsWith("<bydays=")) {
                int index = strDate.indexOf("=");
                final int daysBack = Integer.parseInt(strDate.substring(index + 1, strDate.length() - 1));
                final int minBack = daysBack * 24 * 60;
                mActivationDate = new Date(currDate.getTime() - (minBack * MILLISECONDS_PER_MINUTE));
            }
            else if (strDate.startsWith("<byhours=")) {
                int index = strDate.indexOf("=");
                final int hrBack = Integer.parseInt(strDate.substring(index + 1, strDate.length() - 1));
                final int minBack = hrBack * 60;
                mActivationDate = new Date(currDate.getTime() - (minBack * MILLISECONDS_PER_MINUTE));
            }
            else if (strDate.startsWith("<byminutes=")) {
                int index = strDate.indexOf("=");
                final int minBack = Integer.parseInt(strDate.substring(index + 1, strDate.length() - 1));
                mActivationDate = new Date(currDate.getTime() - (minBack * MILLISECONDS_PER_MINUTE));
            }
            else {
                return false;
            }
        }
        catch (Exception e1) {
            return false;
        }

        mActivationInformation = true;
        // For example, "<byhours=3>" sets overrideLifeCount to 180. The spec times are measured
        // from the system time (Instant.now), not from AppClock.
        if (mActivationDate != null) {
            long diff = currDate.getTime() - mActivationDate.getTime();
            overrideLifeCount = (int) (diff / MILLISECONDS_PER_MINUTE);
        }
        return true;
    }

    public int getStartLifeCount() {
        return mStartLifeCount;
    }

    public int getStartingLifeCount() {
        return mStartLifeCount;
    }

    /**
     * Lighter alternative to load: it reads only the first A record and the first C record after
     * it, and builds the activation event. It does not load glucose data or set mLoaded. Unlike
     * load, a life-count-based activation date here is not shifted by the time zone offset.
     */
    public boolean getActivationInfo() {

        BufferedReader reader;

        try {
            if (isAssetExists(fileDirectory,mFileName)) {
                String file = fileDirectory + mFileName;
                reader = new BufferedReader(new InputStreamReader(mAppContext.getAssets().open(file)));
            }
            else{
                File physicalFilename = mAppContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                String file = physicalFilename.getPath() + "/" + mFileName;
                Uri uri = getUri(file);
                ContentResolver contentResolver = mAppContext.getContentResolver();
                InputStream itStream = contentResolver.openInputStream(uri);
                reader = new BufferedReader(new InputStreamReader(itStream));
            }
        }catch (Exception ex) {
            return false;
        }

        String[] tokens = getRecord(reader, REC_TYPE_ACTIVATION_REC);
        if (tokens == null) {
            return false;
        }

        if (!parseActivationRecord(tokens)) {
            return false;
        }

        // The type filter skips every line that is not a C record, so a C record that comes before
        // the A record is never seen.
        tokens = getRecord(reader, REC_TYPE_CONTROL_REC);
        if (tokens == null) {
            return false;
        }

        if (!parseControlInfo(tokens)) {
            return false;
        }

        if (mActivationDate == null) {
            if (mTimerAcceleration >= 0.0)
                AppClock.setAcceleration(mTimerAcceleration);
            Date currDate = AppClock.getCurrentTime();
            long newActivationTime = currDate.getTime() - (mCurrentLifeCount * MILLISECONDS_PER_MINUTE);
            Date newActivationDate = new Date(newActivationTime);
            mActivationDate = newActivationDate;
        }
        mActivationEvent = new MSLibre3DeviceActivatedEvent(4, mSerial, deviceUID, mProductType, mLocalization, mGeneration, "", mActivationDate,
                mWearDuration, mWarmUpDuration, mCurrentSensorStatus, 1001L, mTimerAcceleration, new byte[4], 0, false);
        try {
            if (reader != null)
                reader.close();
        } catch (IOException e) {
        }
        return true;
    }

    /**
     * Needs exactly three fields: the interrupt life count and the resume life count. The order of
     * these values is only checked later, in checkContinuity.
     */
    public boolean praseInterruptRecord(String[] tokens) {
        final int interruptAt;
        final int resumeAt;

        if (tokens.length != 3) {
            return false;
        }

        interruptAt = Integer.valueOf(tokens[1]);
        resumeAt = Integer.valueOf(tokens[2]);
        InterruptionPoint point = new InterruptionPoint(interruptAt, resumeAt);
        mInterrupts.put(interruptAt, point);

        return true;
    }

    public int getInterruptCount() {
        return mInterrupts.size();
    }

    /**
     * Returns the reading at the current life count, found by index because of the
     * consecutive-from-1 rule. It returns null when the clock is below 1 or beyond the last
     * record.
     */
    public CgmDataRecord getCurrentReading() {
        if (mCurrentLifeCount < 1)
            return null;

        if (mCurrentLifeCount <= mDataList.size()) {

            return mDataList.get(mCurrentLifeCount - 1);
        }
        return null;
    }

    /**
     * lifeCount must be at least 1. Any value beyond the last record returns the last record
     * instead of null.
     */
    public CgmDataRecord getReadingWithLifeCount(int lifeCount) {

        if (lifeCount <= mDataList.size()){
            return mDataList.get(lifeCount - 1);
        }

        else {
            return mDataList.get(mDataList.size() - 1);
        }
    }

    public ArrayList<CgmDataRecord> getGlucoseRecord() {
        return mDataList;
    }

    public String getSerialNumber() {
        return mSerial;
    }

    /**
     * Clears the archived flag on every record the clock passes over, both ends included. For
     * example, moving from 10 to 15 clears records 10 to 15, and moving from 15 to 10 clears the
     * same records. The new value must be within 1..mDataList.size().
     */
    public boolean setCurrentLifeCount(int newCurrentLifeCount) {
        int currentLifeCount = mCurrentLifeCount;
        if (currentLifeCount < newCurrentLifeCount) {
            // mark glucose records as available
            for (int i = Math.max(currentLifeCount, 1); i <= newCurrentLifeCount; i++) {
                mDataList.get(i - 1).mArchived = false;
            }
        }
        else if (currentLifeCount > newCurrentLifeCount) {
            for (int i = newCurrentLifeCount; i <= currentLifeCount; i++) {
                mDataList.get(i-1).mArchived = false;
            }
        }

        mCurrentLifeCount = newCurrentLifeCount;

        return true;
    }

    public double getTimerAcceleration(){
        return mTimerAcceleration;
    }
}
