/*
 * Builds one process-wide configuration object that, on first creation, reads this app's section
 * of an XML config file into static flags and loads a list of hexadecimal feature IDs whose file
 * must match a checksum. The constructor runs loadConfig, then initFeatures, then widens
 * signalSourceChangeEnabled with device checks, so those checks can turn the XML value on but
 * never off. The boolean flags are static and shared across the process, while feature IDs belong
 * to the instance and are queried through isFeatureEnabled. The channel and build-type constants
 * are fixed once, when the class loads.
 */
package com.hpplay.sdk.sink.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 配置与功能控制类
 *
 */

public class ConfigControl {
    private static final String TAG = "ConfigControl";
    private static ConfigControl instance;
    private Context context;

    /**
     * Element name that marks this app's section in config.xml; for appId "123" it is
     * "APP_KEY_123", and only elements inside that section are read.
     */
    private String appKey;

    /**
     * Set by the XML handler from FEATURE_STICKY_SERVICE; stays false when the file or the element
     * is absent.
     */
    public static boolean stickyServiceEnabled;


    /**
     * True as soon as a checksum is configured, even if the feature file then fails to load or
     * verify; in that case featureIds stays empty and isFeatureEnabled returns false for every ID.
     */
    private boolean featureMd5Present = false;
    /**
     * Feature IDs parsed from feature.dat, added only when the file's checksum matches.
     */
    private List<Integer> featureIds = new ArrayList<Integer>();

    /**
     * Static flags written by ConfigXmlHandler during the first construction;
     * signalSourceChangeEnabled is also ORed with device checks in the constructor.
     */
    public static boolean signalSourceChangeEnabled;
    public static boolean signalSourceChangeHenanyouxian;
    public static boolean screenSwitchBroadcast;
    public static boolean chPreemptEnabled;
    public static boolean chFeatureEnabled;

    /**
     * Each channel flag is an exact, case-sensitive match on the channel from AppIdHelper,
     * evaluated once at class load.
     */
    public static final boolean isLeboApk = "leboapk".equals(AppIdHelper.getChannel());
    public static final boolean isLbtp = "lbtp".equals(AppIdHelper.getChannel());
    public static final boolean isVendorApk = "acmeapk".equals(AppIdHelper.getChannel());
    /**
     * Whether push videos are free of the rights check: no channel of this build is, so the check
     * (Dispatcher.isVideoCastCostToBuy) stays in force.
     */
    public static final boolean isVideoRightsFree = false;
    /**
     * Only "happytest" must match case exactly; "develop" matches in any case, so "DEVELOP" also
     * counts.
     */
    public static final boolean isTestBuild = "happytest".equals(AppIdHelper.getChannel())
            || "develop".equalsIgnoreCase(AppIdHelper.getChannel());


    /**
     * Both ports depend only on whether the build type is exactly "2": then 8888 and 9999,
     * otherwise 0 and 1.
     */
    public static final int sdkPortFallback = "2".equals(AppIdHelper.getBuildType()) ? 8888 : 0;
    public static final int sdkPort = "2".equals(AppIdHelper.getBuildType()) ? 9999 : 1;



    private ConfigControl(Context context, String appId) {
        this.context = context;
        this.appKey = "APP_KEY_" + appId;
        loadConfig();
        initFeatures();
        // Runs after loadConfig, so a true value from the XML is kept, and the device checks can
        // only raise the flag to true, never clear it.
        signalSourceChangeEnabled = signalSourceChangeEnabled || Feature.isChangHong() ||
                "tcl".equalsIgnoreCase(Session.getInstance().getManufacturer());
    }

    /**
     * Creates the instance only on the first call; later calls ignore their context and appId and
     * return the existing object, so the first appId decides which XML section was read.
     */
    public static ConfigControl initInstance(Context context, String appId) {
        synchronized (ConfigControl.class) {
            SinkLog.i(TAG, "initInstance key:" + appId);
            synchronized (ConfigControl.class) {
                if (instance == null) {
                    instance = new ConfigControl(context, appId);
                }
            }
            return instance;
        }
    }

    /**
     * Creates the instance lazily from the application context and the session's app ID; returns
     * null when no instance exists and no application context is available.
     */
    public static ConfigControl getInstance() {
        synchronized (ConfigControl.class) {
            synchronized (ConfigControl.class) {
                if (instance == null) {
                    Context context = Utils.getApplication();
                    if (context != null) {
                        Session session = Session.getInstance();
                        return initInstance(context, session.mAppId);
                    }
                }
            }
            return instance;
        }
    }

    private void loadConfig() {
        InputStream inputStream = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName, which the handler compares
            // against element names; without it, SAX may pass an empty localName.
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            inputStream = Utils.getFileInputStream(context, "hpplay/config.xml");
            if (inputStream != null) {
                saxParser.parse(inputStream, new ConfigXmlHandler());
            } else {
                // A missing file is only logged, and every flag keeps its default.
                SinkLog.i(TAG, "inputStream = null");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            // Errors are logged and swallowed as well as exceptions, so construction goes on with
            // whatever flags were set before the failure.
            SinkLog.w(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }

    /**
     * Captures text only inside the appKey element; each start tag inside it clears the buffer, so
     * at an end tag the buffer holds the text since the most recent start tag. With appKey
     * "APP_KEY_123",
     * <APP_KEY_123><FEATURE_STICKY_SERVICE>true</FEATURE_STICKY_SERVICE></APP_KEY_123> sets
     * stickyServiceEnabled to true.
     */
    class ConfigXmlHandler extends DefaultHandler {
        StringBuilder bf = new StringBuilder();
        boolean appConfig = false;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if (localName.equals(appKey)) {
                appConfig = true;
                bf.setLength(0);
            }
            // Resetting on every child start keeps a previous sibling's text out of the next
            // element's value.
            if (appConfig)
                bf.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            if (appConfig)
                bf.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // Capture ends before the flag checks below, so the section's own end tag never sets a
            // flag.
            if (localName.equals(appKey)) {
                appConfig = false;
            }
            if (appConfig) {
                String value = bf.toString();
                // An element with no text leaves its flag unchanged.
                if (TextUtils.isEmpty(value))
                    return;
                if ("FEATURE_STICKY_SERVICE".equals(localName)) {
                    // Boolean.valueOf gives true only for "true" in any case; the value is not
                    // trimmed, so " true" with a space gives false.
                    stickyServiceEnabled = Boolean.valueOf(value);
                } else if ("FEATURE_SIGNAL_SOURCE_CHANGE".equals(localName)) {
                    signalSourceChangeEnabled = Boolean.valueOf(value);
                } else if ("FEATURE_SIGNAL_SOURCE_CHANGE_HENANYOUXIAN".equals(localName)) {
                    signalSourceChangeHenanyouxian = Boolean.valueOf(value);
                } else if ("FEATURE_SCREEN_SWITCH_BROADCAST".equals(localName)) {
                    screenSwitchBroadcast = Boolean.valueOf(value);
                }
            }
        }
    }

    /**
     * Reads feature.dat, joins its lines, and parses the result only if its MD5 equals the
     * configured checksum; any mismatch, empty file or read failure leaves featureIds empty.
     */
    private final void initFeatures() {
        // 未配置 feature md5 时不启用功能控制
        featureMd5Present = !AppIdHelper.getFeatureMd5().isEmpty();
        if (featureMd5Present) {
            InputStream fileInputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;
            try {
                fileInputStream = Utils.getFileInputStream(context, "hpplay/dat/feature.dat");
                if (fileInputStream != null) {
                    inputStreamReader = new InputStreamReader(fileInputStream);
                    reader = new BufferedReader(inputStreamReader);
                    StringBuffer buffer = new StringBuffer();
                    String data;
                    while ((data = reader.readLine()) != null) {
                        // readLine strips line breaks, so the checksum covers the joined lines,
                        // not the raw file bytes.
                        buffer.append(data);
                    }
                    String content = buffer.toString();
                    if (!TextUtils.isEmpty(content)) {
                        String feat = EncryptUtil.md5EncryData(content);

                        if (TextUtils.equals(AppIdHelper.getFeatureMd5(), feat)) {
                            parseFeatureIds(content);
                        } else {
                            SinkLog.w(TAG, "initFeature wrong md5: " + feat +
                                    "\n" + AppIdHelper.getFeatureMd5());
                        }
                    } else {
                        SinkLog.w(TAG, "initFeature empty content");
                    }
                } else {
                    SinkLog.w(TAG, "initFeature null file stream");
                }
            } catch (Exception ex) {
                SinkLog.w(TAG, ex);
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
        } else {
            SinkLog.i(TAG, "initFeature has no feature md5");
        }
    }

    /**
     * Splits on commas and parses each item as hex, first dropping the item's first two characters
     * when it contains "0x"; "0x1A,2F" yields 26 and 47. A malformed item such as " 3" throws,
     * which stops parsing but keeps the IDs already added.
     */
    private final void parseFeatureIds(String features) {
        try {
            String[] items = features.split(",");
            for (String item : items) {
                if (item.contains("0x")) {
                    item = item.substring(2);
                }
                featureIds.add(Integer.parseInt(item, 16));
            }
        } catch (Exception ex) {
            SinkLog.w(TAG, ex);
        }
    }

    public final boolean isFeatureEnabled(int featureId) {
        // 未配置 feature md5 时不启用功能控制
        if (!featureMd5Present)
            return true;
        // Once a checksum is configured, an ID is enabled only if it appears in the parsed list.
        return featureIds.contains(featureId);
    }

}
