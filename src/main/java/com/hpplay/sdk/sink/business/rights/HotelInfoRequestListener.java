/*
 * Handles the reply to the hotel info request. A cancelled request (resultType 2) is only logged.
 * A successful reply (resultType 0) is parsed from its JSON "data" object into a HotelInfoBean,
 * with a display room name built from deviceNameType, and the bean goes to the manager's
 * mHotelInfoListener. Any other result sends null. The listener is read from the manager at
 * callback time, so each delivery checks it for null.
 */
package com.hpplay.sdk.sink.business.rights;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.feature.HotelInfoBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

class HotelInfoRequestListener implements AsyncHttpRequestListener {
    private static final String TAG = "HotelDirectionRightsManager";

    /**
     * The manager whose mHotelInfoListener gets the results; it is read fresh on every callback.
     */
    final HotelDirectionRightsManager rightsManager;

    HotelInfoRequestListener(HotelDirectionRightsManager rightsManager) {
        this.rightsManager = rightsManager;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter tAsyncHttpParameter) {
        // resultType 2 counts as a cancelled request, and nothing is delivered to the listener.
        if (tAsyncHttpParameter.out.resultType == 2) {
            SinkLog.w(TAG, "requestHotelInfo,onRequestResult cancel request");
        } else {
            SinkLog.i(TAG, "requestHotelInfo,onRequestResult: " + tAsyncHttpParameter.out.result);
            HotelInfoBean bean = new HotelInfoBean();
            if (tAsyncHttpParameter.out.resultType == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(tAsyncHttpParameter.out.result);
                    JSONObject dataobject = jsonObject.optJSONObject("data");
                    String roomName = "";
                    // A reply with no "data" still calls the listener, with a bean whose roomName
                    // is empty and whose other fields are left unset.
                    if (dataobject == null) {
                        SinkLog.online(TAG, "requestHotelInfo,onRequestResult  dataobject == null");
                        bean.roomName = "";
                        if (rightsManager.mHotelInfoListener != null) {
                            rightsManager.mHotelInfoListener.onInfo(bean);
                        }
                        return;
                    }
                    String roomNumber = dataobject.optString("roomNumber");
                    String background = dataobject.optString("backgroundImageUrl");
                    String guideBackground = dataobject.optString("screenGuideImageUrl");
                    String hotelName = dataobject.optString("name", "");
                    String prefix = dataobject.optString("prefixName", "");
                    String suffix = dataobject.optString("suffixName", "");
                    int type = dataobject.optInt("deviceNameType", 0);
                    String guideQrImagePosition = dataobject.optString("guideQrImagePosition", "");
                    SinkLog.i(TAG, "requestHotelInfo,prefix/hotelName/suffix: " + prefix + "/" + hotelName + "/" + suffix);
                    // A field that holds the text "null" is blanked, so that word never shows up
                    // in the composed name.
                    if (!TextUtils.isEmpty(hotelName) && hotelName.equals("null")) {
                        hotelName = "";
                    }
                    if (!TextUtils.isEmpty(prefix) && prefix.equals("null")) {
                        prefix = "";
                    }
                    if (!TextUtils.isEmpty(suffix) && suffix.equals("null")) {
                        suffix = "";
                    }
                    // deviceNameType chooses the name. Type 2 uses the room number alone. Type 3
                    // wraps it, so prefix "Room ", number "305" and suffix "A" give "Room 305A".
                    // Any other type leaves the name empty.
                    if (type == 2) {
                        roomName = roomNumber;
                    } else if (type == 3) {
                        roomName = prefix + roomNumber + suffix;
                    }
                    // An empty roomNumber overrides every type, so a prefix or suffix never
                    // appears on its own.
                    if (TextUtils.isEmpty(roomNumber)) {
                        roomName = "";
                    }
                    SinkLog.i(TAG, "requestHotelInfo,roomName: " + roomName);
                    if (rightsManager.mHotelInfoListener != null) {
                        bean.roomName = roomName;
                        bean.hotelName = hotelName;
                        bean.background = background;
                        bean.guideBackground = guideBackground;
                        bean.guideQrImagePosition = guideQrImagePosition;
                        rightsManager.mHotelInfoListener.onInfo(bean);
                    }
                } catch (Exception e) {
                    // When parsing fails, the error is only printed and the listener is not called
                    // at all.
                    e.printStackTrace();
                }

            } else {
                // Any resultType other than 0 or 2 reaches the listener as null rather than a
                // bean, so listeners must handle null.
                SinkLog.online(TAG, "requestHotelInfo,onRequestResult: RESULT_ERROR");
                if (rightsManager.mHotelInfoListener != null) {
                    rightsManager.mHotelInfoListener.onInfo(null);
                }
            }
        }
    }
}
