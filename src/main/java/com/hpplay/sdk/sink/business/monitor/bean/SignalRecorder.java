/*
 * Sorts timestamped signal samples into per-level lists, with four lists for RSSI and four for
 * rate, each created on first use. addRssiSample grades a value with levelOf. addRateSample grades
 * with defaultLevel, which returns the fair level for any input, so every rate sample lands in
 * rateLevel2. Samples graded unknown are not stored, though their level is still returned. The
 * count methods add up list sizes, counting a list that was never created as zero.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

import java.util.ArrayList;
import java.util.List;

public class SignalRecorder
{
    public static final int LEVEL_UNKNOWN = 0;
    public static final int LEVEL_WEAK = 1;
    public static final int LEVEL_FAIR = 2;
    public static final int LEVEL_GOOD = 3;
    public static final int LEVEL_EXCELLENT = 4;

    /**
     * Grades by threshold: below 80 is unknown, 80 to 199 weak, 200 to 299 fair, 300 to 499 good,
     * and 500 or more excellent. For example, 250 gives LEVEL_FAIR and 79 gives LEVEL_UNKNOWN.
     */
    public static int levelOf(int rssi) {
        if (rssi < 80) {
            return LEVEL_UNKNOWN;
        }
        if (rssi < 200) {
            return LEVEL_WEAK;
        }
        if (rssi < 300) {
            return LEVEL_FAIR;
        }
        if (rssi < 500) {
            return LEVEL_GOOD;
        }
        return LEVEL_EXCELLENT;
    }
    /**
     * Ignores its argument and always returns LEVEL_FAIR.
     */
    public static int defaultLevel(int rssi) {
        return LEVEL_FAIR;
    }

    public List<MonitorSample> rssiLevel1;
    public List<MonitorSample> rssiLevel2;
    public List<MonitorSample> rssiLevel3;
    public List<MonitorSample> rssiLevel4;

    /**
     * Stamps the sample with the current wall-clock time and appends it to the list for its level.
     * For example, 350 goes to rssiLevel3, while 50 is graded unknown and not stored.
     */
    public int addRssiSample(int rssi) {
        int level = SignalRecorder.levelOf(rssi);
        RssiSample entry = new RssiSample();
        entry.level = level;
        entry.time = System.currentTimeMillis();
        entry.value = rssi;
        switch (level) {
            case LEVEL_WEAK:
                if (rssiLevel1 == null)
                    rssiLevel1 = new ArrayList<>();
                rssiLevel1.add(entry);
                break;
            case LEVEL_FAIR:
                if (rssiLevel2 == null)
                    rssiLevel2 = new ArrayList<>();
                rssiLevel2.add(entry);
                break;
            case LEVEL_GOOD:
                if (rssiLevel3 == null)
                    rssiLevel3 = new ArrayList<>();
                rssiLevel3.add(entry);
                break;
            case LEVEL_EXCELLENT:
                if (rssiLevel4 == null)
                    rssiLevel4 = new ArrayList<>();
                rssiLevel4.add(entry);
                break;
        }
        return level;
    }

    public List<MonitorSample> rateLevel1;
    public List<MonitorSample> rateLevel2;
    public List<MonitorSample> rateLevel3;
    public List<MonitorSample> rateLevel4;

    /**
     * defaultLevel always gives LEVEL_FAIR, so only the rateLevel2 branch is reached; a rate of
     * 1000 still goes to rateLevel2.
     */
    public int addRateSample(int rate) {
        int level = SignalRecorder.defaultLevel(rate);
        RateSample entry = new RateSample();
        entry.level = level;
        entry.time = System.currentTimeMillis();
        entry.value = rate;
        switch (level) {
            case LEVEL_WEAK:
                if (rateLevel1 == null)
                    rateLevel1 = new ArrayList<>();
                rateLevel1.add(entry);
                break;
            case LEVEL_FAIR:
                if (rateLevel2 == null)
                    rateLevel2 = new ArrayList<>();
                rateLevel2.add(entry);
                break;
            case LEVEL_GOOD:
                if (rateLevel3 == null)
                    rateLevel3 = new ArrayList<>();
                rateLevel3.add(entry);
                break;
            case LEVEL_EXCELLENT:
                if (rateLevel4 == null)
                    rateLevel4 = new ArrayList<>();
                rateLevel4.add(entry);
                break;
        }
        return level;
    }



    public void clear() {
    }


    /**
     * Adds the stored RSSI and rate samples; unknown-level RSSI values never count because they
     * were not stored.
     */
    public int totalCount() {
        return rssiCount() + rateCount();
    }

    //rssi
    public int rssiCount() {
        return countLevel1() + countLevel2() + countLevel3() + countLevel4();
    }

    /**
     * The countLevel methods read the RSSI lists; the countRate methods below read the rate lists.
     */
    public int countLevel1() {
        return rssiLevel1 == null ? 0 : rssiLevel1.size();
    }

    public int countLevel2() {
        return rssiLevel2 == null ? 0 : rssiLevel2.size();
    }

    public int countLevel3() {
        return rssiLevel3 == null ? 0 : rssiLevel3.size();
    }

    public int countLevel4() {
        return rssiLevel4 == null ? 0 : rssiLevel4.size();
    }

    //rate
    public int rateCount() {
        return countRate1() + countRate2() + countRate3() + countRate4();
    }

    public int countRate1() {
        return rateLevel1 == null ? 0 : rateLevel1.size();
    }

    public int countRate2() {
        return rateLevel2 == null ? 0 : rateLevel2.size();
    }

    public int countRate3() {
        return rateLevel3 == null ? 0 : rateLevel3.size();
    }

    public int countRate4() {
        return rateLevel4 == null ? 0 : rateLevel4.size();
    }
}
