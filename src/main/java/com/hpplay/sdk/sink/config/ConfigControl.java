/*
 * Loads build-time configuration into one shared instance. The first construction parses the asset
 * hpplay/config.xml with ConfigSaxHandler, which writes the static feature flags below. It then
 * reads hpplay/dat/feature.dat into a list of feature ids, but only when the file's md5 equals
 * AppInfo.getFeatureMd5(). isFeatureEnabled answers from that list. The static flags hold their
 * XML values only after the first instance has been built, because the constructor is what writes
 * them.
 */
package com.hpplay.sdk.sink.config;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.AppInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ConfigControl {
    /**
     * Both derived values depend only on AppInfo.getReleaseLevel(): release level 2 gives 8888
     * here and 9999 for mainFeatureValue, and any other level gives 0 and 1.
     */
    public static final int altFeatureValue = (AppInfo.getReleaseLevel() == 2 ? 8888 : 0);
    private Context appContext;
    /**
     * Element name that ConfigSaxHandler matches, built as "APP_KEY_" plus the key passed to the
     * first construction; it is package-private so the handler can read it.
     */
    String appKeyName;
    public static boolean debugFeatureEnabled = false;
    public static boolean extraFeatureEnabled = false;
    private List<Integer> featureIds = new ArrayList();
    /**
     * Set from whether AppInfo supplies a feature md5. Once true it stays true even when
     * feature.dat is missing or fails its md5 check, which leaves featureIds empty.
     */
    private boolean hasFeatureList = false;
    private static ConfigControl instance = null;
    private static final String LOG_TAG = "ConfigControl";
    public static final boolean isHappytestBuild = "happytest".equals(AppInfo.getBuildFlavor())
            || "develop".equalsIgnoreCase(AppInfo.getBuildFlavor());
    /**
     * ConfigSaxHandler writes these three flags during construction, and the constructor may turn
     * signalSourceChangeEnabled on afterwards.
     */
    public static boolean stickyServiceEnabled = false;
    public static boolean signalSourceChangeEnabled = false;
    public static boolean signalSourceChangeHenanyouxianEnabled = false;
    public static final boolean isLeboApk = "leboapk".equals(AppInfo.getBuildFlavor());
    public static final boolean isLbtpApk = "lbtp".equals(AppInfo.getBuildFlavor());
    public static final int mainFeatureValue = (AppInfo.getReleaseLevel() == 2 ? 9999 : 1);

    /**
     * Only the first call creates the instance. Later calls with a different appKey still log that
     * key but return the instance built with the first one.
     */
    public static synchronized ConfigControl initInstance(Context app, String appKey) {
        ConfigControl configControl;
        synchronized (ConfigControl.class) {
            SinkLog.i(LOG_TAG, "initInstance key:" + appKey);
            if (instance == null) {
                instance = new ConfigControl(app, appKey);
            }
            configControl = instance;
        }
        return configControl;
    }

    public static synchronized ConfigControl getInstance() {
        ConfigControl configControl;
        synchronized (ConfigControl.class) {
            if (instance == null) {
                Context application = SinkUtils.getApplication();
                if (application != null) {
                    // initInstance takes the same class lock, which Java lets the holding thread
                    // take again. The instance stays null, and null is returned, while
                    // SinkUtils.getApplication() gives no context.
                    instance = initInstance(application, SessionManager.getInstance().pendingUrl);
                }
            }
            configControl = instance;
        }
        return configControl;
    }

    private ConfigControl(Context appContext, String keyName) {
        this.appContext = appContext;
        this.appKeyName = "APP_KEY_" + keyName;
        // The XML has to load before the check below, because that check keeps any true value the
        // XML already set.
        loadConfigXml();
        loadFeatureFile();
        // Can only turn the flag on: it becomes true if the XML set it, if the device-brand check
        // matches, or if the manufacturer equals the literal here ignoring case; otherwise it
        // keeps the value the XML left.
        if (signalSourceChangeEnabled || Feature.isChangHongBrand() || "tcl".equalsIgnoreCase(SessionManager.getInstance().getManufacturer())) {
            signalSourceChangeEnabled = true;
        }
    }

    private void loadConfigXml() {
        InputStream inputStream = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName, which ConfigSaxHandler compares
            // with element names.
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            inputStream = SinkUtils.openAssetStream(this.appContext, "hpplay/config.xml");
            if (inputStream != null) {
                saxParser.parse(inputStream, new ConfigSaxHandler(this));
            } else {
                SinkLog.i(LOG_TAG, "inputStream = null");
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        } catch (Error e2) {
            SinkLog.w(LOG_TAG, e2);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e3) {
                    SinkLog.w(LOG_TAG, e3);
                }
            }
        }
    }

    private final void loadFeatureFile() {
        if (AppInfo.getFeatureMd5().isEmpty()) {
            SinkLog.i(LOG_TAG, "initFeature has no feature md5");
            return;
        }
        this.hasFeatureList = !AppInfo.getFeatureMd5().isEmpty();
        if (this.hasFeatureList) {
            InputStream dat = null;
            InputStreamReader reader = null;
            BufferedReader bufReader = null;
            try {
                dat = SinkUtils.openAssetStream(this.appContext, "hpplay/dat/feature.dat");
                if (dat == null) {
                    SinkLog.w(LOG_TAG, "initFeature null file stream");
                } else {
                    reader = new InputStreamReader(dat);
                    bufReader = new BufferedReader(reader);
                    StringBuffer sb = new StringBuffer();
                    // Lines are joined with no separator, so both the md5 and the comma split see
                    // the text with its line breaks removed; "1a,\n2b" becomes "1a,2b".
                    while (true) {
                        String line = bufReader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    String content = sb.toString();
                    if (!TextUtils.isEmpty(content)) {
                        // The feature list is only trusted when it matches the expected md5
                        String mdFeature = EncryptUtil.md5EncryData(content);
                        if (TextUtils.equals(AppInfo.getFeatureMd5(), mdFeature)) {
                            parseFeatureIds(content);
                        } else {
                            SinkLog.w(LOG_TAG, "initFeature wrong md5: " + mdFeature + "\n" + AppInfo.getFeatureMd5());
                        }
                    } else {
                        SinkLog.w(LOG_TAG, "initFeature empty content");
                    }
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            } finally {
                if (dat != null) {
                    try {
                        dat.close();
                    } catch (Exception e2) {
                        SinkLog.w(LOG_TAG, e2);
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e2) {
                        SinkLog.w(LOG_TAG, e2);
                    }
                }
                if (bufReader != null) {
                    try {
                        bufReader.close();
                    } catch (Exception e2) {
                        SinkLog.w(LOG_TAG, e2);
                    }
                }
            }
        }
    }

    /**
     * Each comma-separated token is read as hex, with a leading "0x" removed: "0x1A,ff" adds 26
     * and 255. The first token that fails to parse, such as one containing spaces, ends parsing,
     * and the ids added before it stay in the list.
     */
    private final void parseFeatureIds(String fs) {
        try {
            String[] fss = fs.split(",");
            for (int i = 0; i < fss.length; i++) {
                String t = fss[i];
                if (t.contains("0x")) {
                    t = t.substring(2);
                }
                int v = Integer.parseInt(t, 16);
                this.featureIds.add(Integer.valueOf(v));
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        }
    }

    /**
     * When a list is present only listed ids match, so a list left empty by a missing file or an
     * md5 mismatch makes every id report false.
     */
    public final boolean isFeatureEnabled(int msg) {
        // Without a shipped feature list every feature counts as enabled
        if (!this.hasFeatureList) {
            return true;
        }
        return this.featureIds.contains(Integer.valueOf(msg));
    }
}
