/*
 * Builds one process-wide configuration object. The constructor first parses an XML config asset
 * with a SAX handler. It then loads a comma-separated list of hex feature IDs, but only if the
 * file's MD5 matches the digest supplied by the build configuration. isFeatureEnabled answers from
 * that list, and when the build supplies no digest every feature counts as enabled. Whichever
 * caller first reaches initInstance (directly, or lazily through getInstance) fixes the context
 * and app key; later calls return the existing instance unchanged.
 */
package com.hpplay.sdk.sink.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ConfigControl {
    private static final String TAG = "ConfigControl";
    public static boolean sFlagA = false;
    public static boolean sIsChangHong = false;
    public static boolean sFlagC = false;
    public static boolean sFlagD = false;
    public static boolean sFlagE = false;
    private static ConfigControl sInstance;
    /**
     * The flavor and DLNA-model constants are evaluated once, at class load, from
     * BuildConfigSupport; they cannot change for the life of the process.
     */
    public static final boolean IS_LEBO_APK = "leboapk".equals(BuildConfigSupport.getFlavor());
    public static final boolean IS_LBTP = "lbtp".equals(BuildConfigSupport.getFlavor());
    public static final int FEATURE_ID = BuildConfigSupport.getFeatureDlnaValidModel() == 2 ? 9999 : 1;
    public static final int FEATURE_ID_ALT = BuildConfigSupport.getFeatureDlnaValidModel() == 2 ? 8888 : 0;
    public static final boolean IS_TEST_BUILD = "happytest".equals(BuildConfigSupport.getFlavor())
            || "develop".equalsIgnoreCase(BuildConfigSupport.getFlavor());
    private Context mContext;

    String mAppKey;

    //版本特性
    private boolean mHasFeatureMd5 = false;
    /**
     * Filled only by parseFeatureList. It stays empty if the feature file is missing, empty or
     * fails the MD5 check; with a digest present, that makes isFeatureEnabled false for every id.
     */
    private List<Integer> mFeatureIds = new ArrayList<>();

    /**
     * A static synchronized method already holds the class monitor, so the inner block re-enters
     * the same lock. appKey only matters for the call that actually creates the instance.
     */
    public static synchronized ConfigControl initInstance(Context context, String appKey) {
        SinkLog.i(TAG, "initInstance key:" + appKey);
        synchronized (ConfigControl.class) {
            if (sInstance == null) {
                sInstance = new ConfigControl(context, appKey);
            }
        }
        return sInstance;
    }

    public static synchronized ConfigControl getInstance() {
        synchronized (ConfigControl.class) {
            if (sInstance == null) {
                Context context = Utils.getApplication();
                if (context != null) {
                    // Calling initInstance while holding the class lock works because Java
                    // monitors are reentrant. If there is no application context yet, this falls
                    // through and returns null.
                    return initInstance(context, Session.getInstance().mAppId);
                }
            }
        }
        return sInstance;
    }


    private ConfigControl(Context context, String appKey) {
        mContext = context;
        mAppKey = "APP_KEY_" + appKey;
        // XML parsing runs before the feature list, and the handler receives this instance while
        // it is still being constructed.
        loadConfigXml();
        initFeature();
        // The flag is OR-ed with its previous value, so a true set before this line is never
        // cleared here.
        sIsChangHong = sIsChangHong || Feature.isChangHong() || "tcl".equalsIgnoreCase(Session.getInstance().getManufacturer());
    }


    private void loadConfigXml() {
        InputStream inputStream = null;
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            SAXParser parser = parserFactory.newSAXParser();
            // A missing asset is only logged. Parse exceptions and Errors are caught too, so
            // construction never fails because of the config file.
            inputStream = Utils.getFileInputStream(mContext, "hpplay/config.xml");
            if (inputStream != null) {
                parser.parse(inputStream, new FeatureXmlHandler(this));
            } else {
                SinkLog.i(TAG, "inputStream = null");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e){
                    SinkLog.w(TAG, e);
                }
            }
        }
    }

    private final void initFeature() {
        // An empty digest switches the whole check off: the method returns early and
        // isFeatureEnabled answers true for everything.
        mHasFeatureMd5 = !BuildConfigSupport.getFeatureMd5().isEmpty();
        if (!mHasFeatureMd5) {
            SinkLog.i(TAG, "initFeature has no feature md5");
            return;
        }
        InputStream inputStream = null;
        InputStreamReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = Utils.getFileInputStream(mContext, "hpplay/dat/feature.dat");
            if (inputStream == null) {
                SinkLog.w(TAG, "initFeature null file stream");
                return;
            }
            fileReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(fileReader);
            String line;
            StringBuffer builder = new StringBuffer();
            // readLine drops line terminators, so the digest is taken over the lines joined with
            // no separator; for example "0x1,\n0x2" is hashed as "0x1,0x2".
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            String fileContent = builder.toString();
            if (!TextUtils.isEmpty(fileContent)) {
                String fileMD5 = EncryptUtil.md5EncryData(fileContent);
                // The digest comparison is an exact, case-sensitive string match. On a mismatch,
                // features stay empty rather than falling back to all-enabled.
                if (TextUtils.equals(BuildConfigSupport.getFeatureMd5(), fileMD5)) {
                    parseFeatureList(fileContent);
                } else {
                    SinkLog.w(TAG, "initFeature wrong md5: " + fileMD5 + "\n" + BuildConfigSupport.getFeatureMd5());
                }
            } else {
                SinkLog.w(TAG, "initFeature empty content");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }

    private final void parseFeatureList(String content) {
        try {
            // Example: "0x1A,0x2" splits into "0x1A" and "0x2"; each loses its first two
            // characters and parses as hex, giving 26 and 2. A bad token throws inside the loop,
            // so parsing stops there, but IDs added before it remain.
            String[] ids = content.split(",");
            for (String id : ids) {
                if (id.contains("0x")) {
                    id = id.substring(2);
                }
                mFeatureIds.add(Integer.parseInt(id, 16));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Returns true for every id when the build has no digest; otherwise it is a list-membership
     * test.
     */
    public final boolean isFeatureEnabled(int featureId) {
        if (!mHasFeatureMd5) {
            return true;
        }
        return mFeatureIds.contains(featureId);
    }

}
