// Stand-in for the Hisense TV launcher library (vendor code, not served): starts the activity that a
// launch descriptor names, with the descriptor's other entries as intent extras.
package com.hisense.hitv.hicloud;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartAppUtil {
    private static final String TAG = "StartAppUtil";
    private static StartAppUtil instance;

    public static synchronized StartAppUtil getInstance() {
        if (instance == null) {
            instance = new StartAppUtil();
        }
        return instance;
    }

    /**
     * param: {"startupType":..,"startupUrl":[{"key":..,"value":..,"type":"int"|"String"},..]};
     * the packageName and className entries pick the activity.
     */
    public void startApp(Context context, String param) {
        try {
            JSONArray entries = new JSONObject(param).getJSONArray("startupUrl");
            Intent intent = new Intent();
            String packageName = null;
            String className = null;
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                String key = entry.getString("key");
                if ("packageName".equals(key)) {
                    packageName = entry.getString("value");
                } else if ("className".equals(key)) {
                    className = entry.getString("value");
                } else if ("int".equals(entry.optString("type"))) {
                    intent.putExtra(key, entry.getInt("value"));
                } else {
                    intent.putExtra(key, String.valueOf(entry.get("value")));
                }
            }
            intent.setClassName(packageName, className);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "startApp failed " + param, e);
        }
    }
}
